package com.norrenia.yscms.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty tab content: the tab hosts show their fragments in a container of their own.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

	private final Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
