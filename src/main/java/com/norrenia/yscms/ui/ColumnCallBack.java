/*
 * Callback interfaces for fragments: a full-screen back-press query, a hidden notice and a volume
 * sync.
 */
package com.norrenia.yscms.ui;

public class ColumnCallBack {
	
    public interface FragmentBackPressed {
        Boolean onFullScreenReturn();
    }

    public interface FragmentHidden {
        void onFragmentHidden();
    }

    /**
     * 同步音量
     */
    public interface SyncVolumeProgress{
        void onSyncVolumeProgress();
    }
}
