package com.norrenia.yscms.ui;

/**
 * Base class for column controllers. The subclasses dereference menuItem in onCreate, so
 * setMenuItem must be called before that.
 */
abstract public class ColumnController {// 频道控制
	protected int mIcon;
	protected dMenuItem menuItem;
	protected int mEntryIndex = 0;
	protected SubUIHost mHost = null;
	protected String mTitle = null;

	String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}

	public int getIcon() {
		return mIcon;
	}

	void setIcon(int icon) {
		mIcon = icon;
	}

	public void setMenuItem(dMenuItem menuItem) {
		this.menuItem = menuItem;
	}
	
	public dMenuItem getMenuItem() {
		return menuItem;
	}
}
