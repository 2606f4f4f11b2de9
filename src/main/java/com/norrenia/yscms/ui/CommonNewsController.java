/*
 * Shows one column's news list as a single HeadLineFragment. The fragment is created on the first
 * entry click and reused after that, under a fixed tag, so a fragment restored by the fragment
 * manager is picked up again in onCreate.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;

/**
 * A column without sub-columns: its news list.
 */
public class CommonNewsController extends ColumnController implements SubUIController {
	private static final String MAIN_FRAGMENT_TAG = "CommonNewsController.MAIN_FRAGMENT_TAG";
	private HeadLineFragment mMainFragment = null;

	@Override
	public void onCreate(int entryIndex, SubUIHost host, Bundle savedInstanceState) {
		mEntryIndex = entryIndex;
		mHost = host;
		menuItem.index = entryIndex;
		menuItem.weizhanUrl = "/?notitle/#/news/";
		// After re-creation the fragment manager may still hold the fragment. Looking it up avoids
		// a second instance; it is null if none exists.
		mMainFragment = (HeadLineFragment) host.findFragment(MAIN_FRAGMENT_TAG);
	}

	@Override
	public void onDestroy() {
		mMainFragment = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onEntryClicked() {
		if (null == mMainFragment) {
			mMainFragment = HeadLineFragment.newInstance(menuItem);
		}
		// Passes false for the back-stack flag, so showing the column adds no back step.
		mHost.showFragment(mMainFragment, MAIN_FRAGMENT_TAG, false);
	}

	@Override
	public void onNartiveChanged(int id) {
	}
}
