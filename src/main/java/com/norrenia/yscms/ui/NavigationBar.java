package com.norrenia.yscms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The columns' navigation bar view; the hosts hand it out by type only.
 */
public class NavigationBar extends LinearLayout {

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
