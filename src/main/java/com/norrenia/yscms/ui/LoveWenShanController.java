/*
 * Shows one column entry for its host: it records the entry index and a web path in menuItem, and
 * each entry click shows a single ColumnWithSubsFragment under a fixed tag.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;

public class LoveWenShanController extends ColumnController implements SubUIController {

	private static final String MAIN_FRAGMENT_TAG = "LoveWenShanController.MAIN_FRAGMENT_TAG";
	
	private ColumnWithSubsFragment mMainFragment = null;
	
	@Override
	public void onCreate(int entryIndex, SubUIHost host, Bundle savedInstanceState) {
		mEntryIndex = entryIndex;
		mHost = host;
		
		menuItem.index = entryIndex;
		menuItem.weizhanUrl = "/?notitle/#/loving/";
		
		// After recreation the host can still hold the fragment under this tag, and reusing it
		// avoids a second copy.
		mMainFragment = (ColumnWithSubsFragment)host.findFragment(MAIN_FRAGMENT_TAG);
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
		// Built on first click only, with the entry index passed under "Index"; later clicks show
		// the same instance.
		if(mMainFragment==null) {
			mMainFragment = new ColumnWithSubsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("Index", menuItem.index);
			mMainFragment.setArguments(bundle);
		}
		mHost.showFragment(mMainFragment, MAIN_FRAGMENT_TAG, false);
	}

	@Override
	public void onNartiveChanged(int id) {
		
	}

}
