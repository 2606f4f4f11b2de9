package com.norrenia.yscms.ui;

/**
 * One played video: its node id, stream URL, title and poster.
 */
public class singleRecord {

	public int id;

	public String url;

	public String channelName;

	public String thumb;

}
