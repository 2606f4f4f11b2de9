/*
 * Lists one weekday's programmes. The day number from the arguments is sent as a filter to the
 * live-programme service on a background task. Each result row becomes a "time  title" string, and
 * the strings fill a plain one-line list adapter.
 */
package com.norrenia.yscms.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.norrenia.yscms.App;
import com.norrenia.yscms.business.json.AppApiImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One day of the weekly TV guide: the programmes of that weekday (0 Sunday .. 6 Saturday) with
 * their start times.
 */
public class DailyChannelFragment extends ListFragment {
	private static final String KEY_DAY = "day";

	public static DailyChannelFragment newInstance(int day) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_DAY, day);
		DailyChannelFragment fragment = new DailyChannelFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs each time the activity is created, so a recreated fragment loads again.
		new LoadTask().execute(getArguments().getInt(KEY_DAY));
	}

	class LoadTask extends AsyncTask<Integer, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(Integer... day) {
			ArrayList<String> programmes = new ArrayList<String>();
			AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
			JSONObject json = api.httpGetJson(api.makeUrl("services/service_live_program.json?filters[field_program_week]=" + day[0]));
			// A failed request or a missing "result" array gives an empty list, not an error.
			JSONArray result = json == null ? null : json.optJSONArray("result");
			for (int i = 0; result != null && i < result.length(); i++) {
				JSONObject item = result.optJSONObject(i);
				// optString gives "" for missing fields. A time of "19:30" and a title of "News"
				// give "19:30  News", with two spaces between them.
				programmes.add(item.optString("field_program_time") + "  " + item.optString("node_title"));
			}
			return programmes;
		}

		@Override
		protected void onPostExecute(ArrayList<String> programmes) {
			// The task can finish after the fragment is detached; getActivity is then null and the
			// result is dropped.
			if (getActivity() != null)
				setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, programmes));
		}
	}
}
