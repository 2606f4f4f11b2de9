/*
 * Shows the employment column's grid fragment through the host when its menu entry is clicked.
 * onCreate records the entry and the host, and picks up any fragment already registered under
 * MAIN_FRAGMENT_TAG. onEntryClicked reuses that fragment or builds a new EmploymentFragment.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class EmploymentController extends ColumnController  implements SubUIController {

    private static final String MAIN_FRAGMENT_TAG = "EmploymentController.MAIN_FRAGMENT_TAG";

    private Fragment mMainFragment = null;

    @Override
    public void onCreate(int index, SubUIHost subHost, Bundle state)
    {
        mEntryIndex = index;
        mHost = subHost;
        menuItem.index = index;
        menuItem.weizhanUrl = "/?notitle/#/loving/";
        mMainFragment = subHost.findFragment(MAIN_FRAGMENT_TAG);
    }

    @Override
    public void onDestroy()
    {
        mMainFragment = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public void onNartiveChanged(int entryIndex)
    {
    }

    @Override
    public void onEntryClicked()
    {
        // A fragment found by tag in onCreate is shown again as it is; a new one gets the entry
        // index under "Index".
        if (null == mMainFragment)
        {
            mMainFragment = new EmploymentFragment();
            Bundle arg = new Bundle();
            arg.putInt("Index", menuItem.index);
            mMainFragment.setArguments(arg);
        }

        mHost.showFragment(mMainFragment, MAIN_FRAGMENT_TAG, false);
    }



}
