/*
 * Drives the live column entry. onCreate stores the entry index and host, sets the menu item's
 * weizhanUrl, and picks up any LiveFragment the host already holds under MAIN_FRAGMENT_TAG.
 * onEntryClicked shows that fragment, creating one only if none was found.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;

public class LiveController extends ColumnController implements SubUIController
{
    private static final String MAIN_FRAGMENT_TAG =
            "LiveController.MAIN_FRAGMENT_TAG";

    private LiveFragment mMainFragment = null;

    @Override
    public void onCreate(int entryIndex, SubUIHost host, Bundle savedInstanceState)
    {
        mEntryIndex = entryIndex;
        mHost = host;
        this.menuItem.index = entryIndex;
        this.menuItem.weizhanUrl = "/?notitle/#/news/";
        mMainFragment = (LiveFragment)host.findFragment(MAIN_FRAGMENT_TAG);
    }

    @Override
    public void onDestroy()
    {
        mMainFragment = null;
    }

    @Override
    public void onNartiveChanged(int nartiveStyleId)
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public void onEntryClicked()
    {
        // Reusing a fragment recovered by tag keeps the host from holding two copies under the
        // same tag.
        if (mMainFragment == null)
        {
            mMainFragment = new LiveFragment();
        }
        mHost.showFragment(mMainFragment, MAIN_FRAGMENT_TAG, false);
    }
}
