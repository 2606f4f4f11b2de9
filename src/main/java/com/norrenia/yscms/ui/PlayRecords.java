/*
 * Keeps play history per user id in memory. Each user's list loads lazily from a private
 * SharedPreferences file, where it is stored as a JSON array under the user id. All public methods
 * are synchronized on the instance, so the map and its lists change under one lock. AppendRecord
 * changes only the in-memory list; SaveToReference writes it back.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrenia.yscms.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play history per user id, newest first, kept in the "PlayRecords" preferences.
 */
public class PlayRecords {

	private static final String PREFS = "PlayRecords";

	/**
	 * One list per user id, filled on first access by getRecords.
	 */
	private final Map<String, List<singleRecord>> mRecords = new HashMap<String, List<singleRecord>>();

	/** The records of a user, newest first; read from the preferences the first time. */
	public synchronized List<singleRecord> getRecords(String uid) {
		List<singleRecord> list = mRecords.get(uid);
		if (list == null) {
			// After this call the map holds a list for uid, possibly empty, so getRecords never
			// returns null.
			ReadFromReference(uid);
			list = mRecords.get(uid);
		}
		return list;
	}

	/** Puts the record first; an older record of the same video is dropped. */
	public synchronized void AppendRecord(String uid, singleRecord record) {
		List<singleRecord> list = getRecords(uid);
		// Walks backwards so that removing an index doesn't skip the next element. Every older
		// record with the same id is removed; for example, ids [7,3,7] with 7 appended become
		// [7,3].
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).id == record.id) {
				list.remove(i);
			}
		}
		list.add(0, record);
	}

	public synchronized void ReadFromReference(String uid) {
		List<singleRecord> list = new ArrayList<singleRecord>();
		try {
			// A user with nothing saved reads "[]" and gets an empty list; on a JSONException, the
			// records parsed so far are kept.
			JSONArray array = new JSONArray(prefs().getString(uid, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				singleRecord r = new singleRecord();
				r.id = o.getInt("id");
				r.url = o.optString("url");
				r.channelName = o.optString("channelName");
				r.thumb = o.optString("thumb");
				list.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRecords.put(uid, list);
	}

	public synchronized void SaveToReference(String uid) {
		JSONArray array = new JSONArray();
		try {
			for (singleRecord r : getRecords(uid)) {
				array.put(new JSONObject().put("id", r.id).put("url", r.url)
						.put("channelName", r.channelName).put("thumb", r.thumb));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes synchronously and replaces the whole stored array for that user.
		prefs().edit().putString(uid, array.toString()).commit();
	}

	private SharedPreferences prefs() {
		return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

}
