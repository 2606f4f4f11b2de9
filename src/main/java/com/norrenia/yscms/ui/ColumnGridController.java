/*
 * Column controller that shows a ColumnGridFragment through its host. onCreate must come before
 * onEntryClicked: it stores the host, writes the entry index and a fixed weizhanUrl into the menu
 * item, and picks up a fragment the host already holds under the tag; onEntryClicked builds one
 * only if none exists, passing the index as its "Index" argument.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ColumnGridController extends ColumnController implements SubUIController {

	@Override
	public void onNartiveChanged(int id) {
	}

	private static final String MAIN_FRAGMENT_TAG = "ColumnGridController.MAIN_FRAGMENT_TAG";
	private Fragment mMainFragment = null;

	@Override
	public void onCreate(int entryIndex, SubUIHost host, Bundle savedInstanceState) {
		mEntryIndex = entryIndex;
		mHost = host;
		menuItem.index = entryIndex;
		menuItem.weizhanUrl = "/?notitle/#/loving/";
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
			mMainFragment = new ColumnGridFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("Index", menuItem.index);
			mMainFragment.setArguments(bundle);
		}
		mHost.showFragment(mMainFragment, MAIN_FRAGMENT_TAG, false);		
	}
}
