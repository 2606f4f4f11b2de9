/*
 * Runs a two-tab live page where a TabHost only draws the "video" and "radio" tab headers, and the
 * real content is a child fragment swapped into a shared container. On each tab change the
 * listener finds both child fragments by tag and detaches the one being left. It then adds the
 * chosen fragment on first use or re-attaches it, starts or stops playback and posts a tab code on
 * RxBus. Both lookups and adds depend on the tag strings staying identical.
 */
package com.norrenia.yscms.app.frag;

import android.app.Activity;
import android.content.Context;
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

import com.norrenia.core.rx.RxBus;
import com.norrenia.yscms.R;
import com.norrenia.yscms.ui.DummyTabContent;
import com.norrenia.yscms.ui.LiveRadioSubFragment;
import com.norrenia.yscms.business.Account;

public class LiveFragment extends Fragment {
    private Activity act;
    private Context context;
    private View rootView;
    TabHost tabHost;
    /** 子Fragment的容器 */
    View tabContainer;
    Account mUserAccount ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        context = getContext();
        rootView = inflater.inflate(R.layout.frag_live, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View tab =  view.findViewById(R.id.LiveTabHost);
        tabContainer = tab.findViewWithTag("tabContainer");
        tabHost = (TabHost) tab;
        tabHost.setup();
        // Registered before any tab is added, so every tab selection, including the first one
        // TabHost makes itself, goes through this swap.
        TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                FragmentManager fm = getChildFragmentManager();
                LiveRadioSubFragment radioSubFragment = (LiveRadioSubFragment)
                        fm.findFragmentByTag("LiveRadioSubFragment");
                LiveVideoSubFragment videoSubFragment = (LiveVideoSubFragment)
                        fm.findFragmentByTag("LiveVideoSubFragment");
                FragmentTransaction ft = fm.beginTransaction();
                // Only "video" takes this branch; any other tab id, here "radio", takes the else
                // branch.
                if (tabId.equalsIgnoreCase("video")) {
                    // Posts 1 for video and 2 for radio, so subscribers on the bus can tell which
                    // tab became active.
                    RxBus.getInstance().post(1);
                    //TV与电台切换的时候:播放TV的时候,先停止电台
                    if (radioSubFragment != null) {
                        ft.detach(radioSubFragment);
                    }
                    // The first visit creates and adds the fragment under the same tag used in the
                    // lookup above; later visits find it and only re-attach it.
                    if (videoSubFragment == null) {
                        videoSubFragment = new LiveVideoSubFragment();
                        ft.add(tabContainer.getId(), videoSubFragment, "LiveVideoSubFragment");
                    } else {
                        if (radioSubFragment != null) {
                            // The radio is paused only on a return to an existing video fragment;
                            // on the first switch it is just detached.
                            radioSubFragment.pause();
                        }
                        ft.attach(videoSubFragment);
                    }
                    // Runs on every switch to video, before the transaction below is committed.
                    videoSubFragment.restartPlayer();
                }else{

                    RxBus.getInstance().post(2);
                    //TV与电台切换的时候:播放电台的时候,先停止TV
                    if (videoSubFragment != null) {
                        // Playback is stopped before the fragment is detached, so leaving the
                        // video tab also halts the video.
                        videoSubFragment.stopPlayBack();
                        ft.detach(videoSubFragment);
                    }
                    if (radioSubFragment == null) {
                        radioSubFragment = new LiveRadioSubFragment();
                        ft.add(tabContainer.getId(), radioSubFragment, "LiveRadioSubFragment");
                    } else {
                        ft.attach(radioSubFragment);
                    }
                    radioSubFragment.startPlay();
                }
                // Detach, add and attach are all applied together by this one commit.
                ft.commit();
            }
        };
        tabHost.setOnTabChangedListener(tabChangeListener);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        TabHost.TabSpec  tSpecViedo = tabHost.newTabSpec("video");
        View tabVideo = inflater.inflate(R.layout.tab_custom, null);


        tSpecViedo.setIndicator(tabVideo);
        // A TabSpec requires content, but the visible page comes from the child fragments in
        // tabContainer.
        tSpecViedo.setContent(new DummyTabContent(tab.getContext()));
        tabHost.addTab(tSpecViedo);

        View tabRadio = inflater.inflate(R.layout.tab_custom, null);
        TabHost.TabSpec tSpecRadio = tabHost.newTabSpec("radio");
        tSpecRadio.setIndicator(tabRadio);
        tSpecRadio.setContent(new DummyTabContent(tab.getContext()));
        tabHost.addTab(tSpecRadio);

        TabWidget tabWidget = tabHost.getTabWidget();
        // Child 0 is the video header and child 1 the radio header because that is the order
        // addTab was called in; both share tab_custom, so their labels are only told apart here.
        ViewGroup vg1 = (ViewGroup) tabWidget.getChildAt(0);
        TextView textVideo = (TextView) vg1.findViewById(R.id.tab_label);
        textVideo.setText(getString(R.string.live_tv));
        textVideo.setTextSize(17);
        // Keeps the layout's width but wraps the height; the video label is pinned to its header's
        // right edge and the radio label to its left edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(textVideo.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        textVideo.setLayoutParams(lp);

        ViewGroup vg2 = (ViewGroup) tabWidget.getChildAt(1);
        TextView textRadio = (TextView) vg2.findViewById(R.id.tab_label);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(textRadio.getLayoutParams().width, ViewGroup.LayoutParams.WRAP_CONTENT);
        textRadio.setText(getString(R.string.live_radio));
        textRadio.setTextSize(17);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        textRadio.setLayoutParams(rp);

        tabHost.setCurrentTab(0);
    }
}
