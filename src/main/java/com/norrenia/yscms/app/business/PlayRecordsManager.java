/*
 * Singleton that holds the PlayRecords object taken from App when this class is first loaded.
 * Every caller then shares that one reference.
 */
package com.norrenia.yscms.app.business;

import com.norrenia.yscms.App;
import com.norrenia.yscms.ui.PlayRecords;

public class PlayRecordsManager {

    private static PlayRecordsManager instance = new PlayRecordsManager();
    private PlayRecords playRecords;

    private PlayRecordsManager() {
        this.playRecords = App.getInstance().getPlayRecords();
    }

    public static PlayRecordsManager getInstance() {
        return instance;
    }

    public PlayRecords getPlayRecords() {
        return this.playRecords;
    }
}
