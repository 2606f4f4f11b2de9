/*
 * Contract a sub-screen container provides: its context, fragment lookup and display by entry key,
 * its navigation bar, and listener types for full-screen and back events.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

public interface SubUIHost {
	public static interface ScreenChangeListener {
		void onScreenChange(boolean fullScreen);
	}
	
	public static interface OnBackPressedListener {
		boolean onBackPressed();
	}
	Context getContext();
	Fragment findFragment(String entryKey);
	void showFragment(Fragment fragment, String entryKey, boolean showSideBar);
	
	NavigationBar getNavigationBar();
}
