/*
 * On Lollipop and later, the constructor lets the window draw its own bar backgrounds, and each
 * setter colours one bar with the tint or with black. Below Lollipop every call does nothing.
 */
package com.norrenia.yscms.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status bar and the navigation bar of an activity's window with one colour.
 */
public class SystemBarTintManager {

	private final Window mWindow;
	private final int mTintColor;

	public SystemBarTintManager(Activity activity, int tintColor) {
		mWindow = activity.getWindow();
		mTintColor = tintColor;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Without this flag the window does not draw the bar colours that the setters set.
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWindow.setStatusBarColor(enabled ? mTintColor : Color.BLACK);
		}
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWindow.setNavigationBarColor(enabled ? mTintColor : Color.BLACK);
		}
	}

}
