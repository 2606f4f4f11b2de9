/*
 * Controller that shows a ColumnWithSubsFragment through its host, with onCreate required before
 * onEntryClicked: onCreate stores the host, writes the entry index and a fixed weizhanUrl into the
 * menu item and looks up an existing fragment by tag.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;

public class ColumnWithSubsController extends ColumnController implements SubUIController {
	private static final String MAIN_FRAGMENT_TAG = "ColumnWithSubsController.MAIN_FRAGMENT_TAG";
	private ColumnWithSubsFragment mMainFragment = null;

	@Override
	public void onCreate(int entryIndex, SubUIHost host, Bundle savedInstanceState) {
		mEntryIndex = entryIndex;
		mHost = host;
		// The "Index" argument picks this controller's entry of the app's controller list.
		menuItem.index = entryIndex;
		menuItem.weizhanUrl = "/?notitle/#/loving/";
		// If the host holds a fragment of another type under this tag, the cast throws.
		mMainFragment = (ColumnWithSubsFragment) host.findFragment(MAIN_FRAGMENT_TAG);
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
