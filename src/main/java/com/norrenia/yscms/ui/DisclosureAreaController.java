/*
 * Looks up its fragment by a fixed tag in onCreate. Otherwise it creates one on the first entry
 * click, a DisclosureAreaFragment for menuItem.path with no uid, and reuses it afterwards.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The citizen-report column (爆料): the list of reports of its menu path.
 */
public class DisclosureAreaController extends ColumnController implements SubUIController {

	@Override
	public void onNartiveChanged(int id) {
	}

	private static final String MAIN_FRAGMENT_TAG = "DisclosureAreaController.MAIN_FRAGMENT_TAG";
	private Fragment mMainFragment = null;

	@Override
	public void onCreate(int entryIndex, SubUIHost host, Bundle savedInstanceState) {
		mEntryIndex = entryIndex;
		mHost = host;
		menuItem.index = entryIndex;
		mMainFragment = host.findFragment(MAIN_FRAGMENT_TAG);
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
			// A null uid adds no uid filter, so reports from every user are listed. menuItem.path
			// is read at click time.
			mMainFragment = DisclosureAreaFragment.newInstance(menuItem.path, null);
		}
		mHost.showFragment(mMainFragment, MAIN_FRAGMENT_TAG, false);
	}
}
