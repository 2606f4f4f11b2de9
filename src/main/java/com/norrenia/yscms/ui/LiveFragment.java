/*
 * Hosts live TV and live radio as two TabHost tabs, each backed by a child fragment found by tag
 * in the child fragment manager. Switching tabs detaches the other tab's fragment and adds or
 * reattaches the chosen one in tabContainer. Video playback stops when leaving the video tab, and
 * radio pauses when the video tab is reattached. The ColumnCallBack methods forward volume sync,
 * hiding and back presses to whichever sub-fragments exist. Before the layout is inflated,
 * onCreateView loads the current account's play records.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;

/*
 - 直播
*/

public class LiveFragment extends Fragment implements 
		ColumnCallBack.FragmentBackPressed , 
        ColumnCallBack.FragmentHidden,
        ColumnCallBack.SyncVolumeProgress
{
    static final String LOG_TAG = "LiveFragment";
	Account mUserAccount;
    TabHost tabHost;
    View tabContainer;
    
    @Override
    public void onSyncVolumeProgress()
    {
    	  // Either sub-fragment may be absent if its tab has never been opened, so each lookup is
    	  // null-checked.
    	  FragmentManager fm = getChildFragmentManager();
          LiveVideoSubFragment mVideoSubFragment = (LiveVideoSubFragment) fm.findFragmentByTag("LiveVideoSubFragment");
          if (mVideoSubFragment != null)
          	mVideoSubFragment.SyncVolumeProgress();
              
          LiveRadioSubFragment mRadioSubFragment = (LiveRadioSubFragment)fm.findFragmentByTag("LiveRadioSubFragment");
          if (mRadioSubFragment != null)
        	  mRadioSubFragment.SyncVolumeProgress();
    }

    @Override
    public void onFragmentHidden()
    {
    	// Playback is stopped only while this fragment is resumed, and then on both sub-fragments.
    	if (isResumed())
    	{
            FragmentManager fm = getChildFragmentManager();
            LiveVideoSubFragment mVideoSubFragment = (LiveVideoSubFragment) fm.findFragmentByTag("LiveVideoSubFragment");
            if (mVideoSubFragment != null)
            	mVideoSubFragment.stopPlayBack();
                
            LiveRadioSubFragment mRadioSubFragment = (LiveRadioSubFragment)fm.findFragmentByTag("LiveRadioSubFragment");
            if (mRadioSubFragment != null)
            	mRadioSubFragment.stopPlayBack();
    	}
  
    }
    /*
     * 处理回退键
     */
    @Override
    public Boolean onFullScreenReturn()
    {
        // Consumes the back press only when the video tab is current and the video is full screen:
        // it leaves full screen and returns true. Otherwise it returns false so the caller handles
        // the press.
        if (tabHost.getCurrentTabTag() == "video")
        {
            LiveVideoSubFragment mVideoSubFragment = (LiveVideoSubFragment) getChildFragmentManager().findFragmentByTag("LiveVideoSubFragment");
            if (mVideoSubFragment.isFullScreen())
            {
                mVideoSubFragment.fullScreenReturn();
                return true;
            }
            
        }
        return false;
    }
    
    public static LiveFragment newInstance()
    {
        Bundle bundle = new Bundle();
        LiveFragment mainFragment = new LiveFragment();
        mainFragment.setArguments(bundle);
        return mainFragment;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {       
        // Play records are keyed by the account id as a string, so id 42 reads "42". Nothing is
        // loaded when no one is logged in.
        mUserAccount = App.getInstance().getCurrentAccount();
        
        if (mUserAccount != null)
        {
            App.getInstance().getPlayRecords().ReadFromReference(String.valueOf(mUserAccount.id));
        }
        
        return inflater.inflate(R.layout.live, container, false);
    }

    @Override
    public void onDestroyView()
    {
       super.onDestroyView();
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
  
        View tab = view.findViewById(R.id.LiveTabHost);
        
        // The container found by this tag is where the listener places the sub-fragments, by its
        // view id.
        tabContainer = tab.findViewWithTag("tabContainer");

        tabHost = (TabHost)tab;
        
        // A TabHost found with findViewById needs setup() before tabs can be added.
        tabHost.setup();

        // Builds one transaction per tab change, detaching rather than removing fragments so each
        // one keeps its state for the next switch.
        TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener()
        {
		
		@Override
		public void onTabChanged(String tabId)
		{
            FragmentManager fm = getChildFragmentManager();
            LiveRadioSubFragment mRadioSubFragment = (LiveRadioSubFragment)fm.findFragmentByTag("LiveRadioSubFragment");
		    LiveVideoSubFragment mVideoSubFragment = (LiveVideoSubFragment) fm.findFragmentByTag("LiveVideoSubFragment");           
		    FragmentTransaction ft = fm.beginTransaction();
		    
		    // Any tab id other than "video" takes the radio branch.
		    if (tabId.equalsIgnoreCase("video"))
		    {
		        if (mRadioSubFragment != null)
		        {
		            ft.detach(mRadioSubFragment);
		        }

		        if (mVideoSubFragment == null) 
                {
		            // The first visit adds a new fragment under the tag, and later switches find
		            // it and reattach it.
		            ft.add(tabContainer.getId(),new LiveVideoSubFragment(),"LiveVideoSubFragment");
                }
		        else
		        {
		             //如果同时播放的话,那么停止电台的播放
		          	if (mRadioSubFragment != null && mRadioSubFragment.isPlaying())
                			mRadioSubFragment.pause();

		         ft.attach(mVideoSubFragment);
		       }
		    }
		    else 
		    {

		        if (mVideoSubFragment != null) {
		        	// Video is stopped before detaching, so it does not keep playing behind the
		        	// radio tab.
		        	mVideoSubFragment.stopPlayBack();
		            ft.detach(mVideoSubFragment);
		        }

		        if (mRadioSubFragment == null)
		            ft.add(tabContainer.getId(),new LiveRadioSubFragment(),"LiveRadioSubFragment");
		        else
		            ft.attach(mRadioSubFragment);
		    }
		    
		    ft.commit();
		}
        };
        
        // The listener is registered before the tabs are added, so it is already in place when
        // TabHost selects its first tab.
        tabHost.setOnTabChangedListener(tabChangeListener);
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        TabHost.TabSpec tSpecViedo = tabHost.newTabSpec("video");
        
        View tabVideo = inflater.inflate(R.layout.tab_custom, null);
        
        tSpecViedo.setIndicator(tabVideo);
        
        // The tab content is only a placeholder; what is shown is the sub-fragment placed in
        // tabContainer.
        tSpecViedo.setContent(new DummyTabContent(tab.getContext()));
        
        tabHost.addTab(tSpecViedo);
        
        View tabRadio = inflater.inflate(R.layout.tab_custom, null);
        
        TabHost.TabSpec tSpecRadio = tabHost.newTabSpec("radio");
        tSpecRadio.setIndicator(tabRadio);
        
        tSpecRadio.setContent(new DummyTabContent(tab.getContext()));
        
        tabHost.addTab(tSpecRadio);
        
        TabWidget tabWidget = tabHost.getTabWidget();
        
        // Indicator children follow addTab order, so child 0 is video and child 1 is radio.
        ViewGroup itemContainer = (ViewGroup) tabWidget.getChildAt(0);

        TextView textVideo = (TextView) (itemContainer.findViewById(R.id.tab_label));
        
        textVideo.setText(this.getString(R.string.live_tv));
        
        // The label keeps its inflated width and is aligned to the right edge of the video tab and
        // centred vertically; the radio label below is aligned to the left edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        		textVideo.getLayoutParams().width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        textVideo.setLayoutParams(lp);
        
        itemContainer = (ViewGroup) tabWidget.getChildAt(1);

        TextView textRadio = (TextView) (itemContainer.findViewById(R.id.tab_label));
        
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                textRadio.getLayoutParams().width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        textRadio.setText(this.getString(R.string.live_radio));
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        textRadio.setLayoutParams(rp);
        
        // Selects the video tab, index 0.
        tabHost.setCurrentTab(0);
    }

}
