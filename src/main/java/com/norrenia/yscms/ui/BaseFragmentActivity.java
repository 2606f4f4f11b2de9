package com.norrenia.yscms.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * An activity that shows one fragment at a time in its container view.
 */
public class BaseFragmentActivity extends FragmentActivity {

	private final int mContainerId;

	public BaseFragmentActivity(int containerId) {
		mContainerId = containerId;
	}

	/** Puts the fragment in the container under tag; with addToStack, back brings the last one back. */
	public void showFragment(Fragment fragment, String tag, boolean addToStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(mContainerId, fragment, tag);
		if (addToStack) {
			ft.addToBackStack(tag);
		}
		ft.commit();
	}

	public Fragment findFragment(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

}
