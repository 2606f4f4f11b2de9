/*
 * Hosts one column, chosen by the "index" extra, from the App-wide SubUIController list. onCreate
 * and onNewIntent read the extras, set the title from the column's ColumnController and then call
 * InflateMenus. InflateMenus turns UsePager off, gives the controller this activity as its host
 * and fires its entry click. Because UsePager is off, showFragment hands any fragment to the base
 * activity's container instead of keeping it for the pager path in createFragment. The activity
 * also forwards volume keys to the current fragment, hides the header and bar tint for full
 * screen, and saves play records when it is destroyed.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.SystemBarTintManager;
import com.norrenia.yscms.util.UtilHelp;

import java.util.List;

import org.videolan.libvlc.LibVLC;

public class ColumnsActivity extends BaseFragmentActivity implements
		SubUIHost, View.OnClickListener, ViewPager.OnPageChangeListener, SubUIHost.ScreenChangeListener {
	static final int success = 0;

	private List<SubUIController> mSubUIControllerList;
		
	private CustomViewPager mViewPager;
	
	private PagerAdapter mAdapter;
	
	private NavigationBar mNavigationBar = null;
	
	private boolean mExiting = false;
	
	private LibVLC mVlc;
	private ColumnEditingFragment mColumnEditingFragment;
	
	private AppApiImpl mApi = null;
	
	private TextView mTitleView;
	private ImageView mOptions,mReturnView;
	private int mIndex = 0;
	boolean isScrolling = false;
	private int nPrtID;	
	
	private String mtitle;
	
	private final static String TAG = ColumnsActivity.class.getName();
	/**
	 * The flag is static, so setting it in InflateMenus affects every instance of this activity.
	 */
	static boolean UsePager = true;

	SystemBarTintManager mSysBar;
	Fragment mSaveFragment = null;
	private boolean mIsUseVLc;
	
	private Fragment mcurrentFragment;
	private Fragment mpreviousFragment;
	int mPreIndex = 0;
	
	public void SyncVolumeProgress(){
		// Only fragments that implement SyncVolumeProgress are told about a volume change.
		if(mcurrentFragment instanceof ColumnCallBack.SyncVolumeProgress){
			((ColumnCallBack.SyncVolumeProgress)mcurrentFragment).onSyncVolumeProgress();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still goes on to the default handling afterwards.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			SyncVolumeProgress();
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
	}
	private int mSubIndex;
	public ColumnsActivity(){
		// The base activity receives the id of the container that non-pager fragments are placed
		// in.
		super(R.id.container);
	}
	public  CustomViewPager getViewPager(){
		return mViewPager;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		PlayRecords myPlayHistory = App.getInstance().getPlayRecords();
		Account curUser = App.getInstance().getCurrentAccount();
		// Play history is saved only when both an account and records exist, under the account id
		// as a string.
		if(null != curUser && null != myPlayHistory)
		{
			myPlayHistory.SaveToReference(String.valueOf(curUser.id));
		}	
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	private final static boolean STRICMODE = false;
	public App mApp;
	/**
	 * Every violation is only logged, never fatal.
	 */
	public static void enableStrictMode(){
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		 .detectDiskReads()
		 .detectDiskWrites()
		 .detectNetwork()
		 .penaltyLog()
		 .build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		 .detectLeakedSqlLiteObjects()
		 .penaltyLog()
		 .build());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mSubUIControllerList = App.getInstance().getSubUIControllerList();
		Bundle bundle = intent.getExtras();
		if(bundle != null)
		{
			// Without extras the intent changes nothing; with them the column is looked up again
			// and rebuilt.
			mIndex = bundle.getInt("index");
			mSubIndex = bundle.getInt("subIndex");
			mtitle = ((ColumnController) mSubUIControllerList
					.get(mIndex)).getTitle();
			mApi = (AppApiImpl) App.getInstance().getApi();
			InflateMenus();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.columns);
		// The returned tint manager is kept so onScreenChange can turn the tint off and on.
		mSysBar = UtilHelp.applyKitKatTranslucency(this, getResources().getColor(R.color.maincolor));
		mSubUIControllerList = App.getInstance().getSubUIControllerList();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			mIndex = bundle.getInt("index");
			mSubIndex = bundle.getInt("subIndex");
			mtitle = ((ColumnController) mSubUIControllerList
					.get(mIndex)).getTitle();
		}
		mApi = (AppApiImpl) App.getInstance().getApi();
		
		// −1 means no page has been recorded yet, so the first finishUpdate only stores mSelected.
		nPrtID = -1;
		
		InflateMenus();
		mHeader = findViewById(R.id.ly_header);
		mReturnView = (ImageView)findViewById(R.id.returnImageView);
		mReturnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToNavigation();
				
			}
		});
				
	}
	
	View mHeader;
	private void backToNavigation(){
		finish();
	}
	private void InflateMenus(){
		mTitleView = (TextView) findViewById(R.id.TitleTextView);
		mTitleView.setText(mtitle);
		
			UsePager = false;
			SubUIController controller = mSubUIControllerList
					.get(mIndex);
			// The controller is given its own index and this activity as its host before its entry
			// click runs.
			controller.onCreate(mIndex, this, null);		
			mSubUIControllerList.get(mIndex).onEntryClicked();
		
	}
	
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public NavigationBar getNavigationBar() {
		return mNavigationBar;
	}
	
	@Override
	public void showFragment(Fragment fragment, String tag, boolean addToStack){
		// On the pager path the fragment is only kept in mSaveFragment, for createFragment to
		// collect.
		if(!UsePager){
			super.showFragment(fragment, tag, addToStack);
		}else
			mSaveFragment = fragment;
	}
	
	Fragment createFragment(int idx) {
		Fragment frag = null;
		SubUIController controller = mSubUIControllerList
				.get(idx);
		if (controller != null) {
			controller.onEntryClicked();
			// Returns whatever showFragment stored while onEntryClicked ran, or null if nothing
			// was stored; clearing the field keeps a later call from reusing it.
			frag = mSaveFragment;
			mSaveFragment = null;
			return frag;
		} else {
			return frag;
		}
	}
	
	
	class PagerAdapter extends FragmentStatePagerAdapter {
		int mSelected;

		PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return createFragment(i);
		}

		@Override
		public int getCount() {
			return mSubUIControllerList.size();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// After the first update, the last controller in the list is told whenever mSelected
			// differs from the value recorded before.
			if(nPrtID != -1 && nPrtID != mSelected){
				SubUIController controller = mSubUIControllerList
						.get(mSubUIControllerList.size()-1); 
				 controller.onNartiveChanged(mSelected);
			}
			nPrtID = mSelected;
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(isScrolling){
		}
	}
	@Override
	public void onPageSelected(int index) {
		// Only page 1 gets a hidden callback when the user leaves it.
		if(mPreIndex == 1){
			mpreviousFragment = mAdapter.getItem(1);
			if(mpreviousFragment instanceof ColumnCallBack.FragmentHidden)
			 ((ColumnCallBack.FragmentHidden)mpreviousFragment).onFragmentHidden();
		}
		mPreIndex = index;
		// The fragment kept here is the one that volume-key sync notifies.
		mcurrentFragment = mAdapter.getItem(index);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(state == ViewPager.SCROLL_STATE_DRAGGING){//开始滑动
			 isScrolling = true;
		}else{
			isScrolling = false;
		}
	}
	@Override
	public void onScreenChange(boolean bFullScreen) {
		// Full screen turns off the status and navigation bar tint and hides the header; leaving
		// full screen restores both.
		if(bFullScreen) {
			if(mSysBar != null){
				mSysBar.setStatusBarTintEnabled(false);
				mSysBar.setNavigationBarTintEnabled(false);
			}
			if(mHeader != null)
				mHeader.setVisibility(View.GONE);
		} else {
			if(mSysBar != null){
				mSysBar.setStatusBarTintEnabled(true);
				mSysBar.setNavigationBarTintEnabled(true);
			}
			if(mHeader != null)
				mHeader.setVisibility(View.VISIBLE);
		}
		
	}
}
