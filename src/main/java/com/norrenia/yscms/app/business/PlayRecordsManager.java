package com.norrenia.yscms.app.business;

public class PlayRecordsManager {

    private static PlayRecordsManager instance = new PlayRecordsManager();
    private PlayRecords playRecords;

    private PlayRecordsManager() {
        this.playRecords = new PlayRecords();
    }

    public static PlayRecordsManager getInstance() {
        return instance;
    }

    public PlayRecords getPlayRecords() {
        return this.playRecords;
    }
}
