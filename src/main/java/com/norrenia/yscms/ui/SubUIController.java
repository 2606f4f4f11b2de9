package com.norrenia.yscms.ui;

import android.os.Bundle;

/**
 * Lifecycle contract for a sub screen inside a SubUIHost; its entry index is given at creation and
 * again on each change.
 */
public interface SubUIController {
	public static interface SubColumnsHandler {
		void setColumnInfo(dMenuItem mItem);

		dMenuItem getColumnInfo();
	}
	void onNartiveChanged(int entryIndex);
	
	void onCreate(int entryIndex, SubUIHost host, Bundle savedInstanceState);
	void onSaveInstanceState(Bundle outState);
	
	void onEntryClicked();
	void onDestroy();
	
}
