/*
 * Lists the play history of the current account, each row showing the channel name and thumbnail.
 * The records are read once in onCreate from the app's PlayRecords, keyed by the account id as a
 * string; with no account the list is empty. The adapter reads this list directly, so rows follow
 * its order, newest first as PlayRecords keeps it.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.util.UtilHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录: the videos the logged-in user has played, newest first (the app's PlayRecords).
 */
public class MyPlayHistoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		((TextView) findViewById(R.id.TitleTextView)).setText("历史记录");
		findViewById(R.id.returnImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Account user = App.getInstance().getCurrentAccount();
		// getRecords returns the list PlayRecords keeps in its map for that id, so the adapter
		// shows that same list object.
		final List<singleRecord> records = user == null ? new ArrayList<singleRecord>()
				: App.getInstance().getPlayRecords().getRecords(String.valueOf(user.id));
		((ListView) findViewById(R.id.history_listview)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return records.size();
			}

			public Object getItem(int position) {
				return records.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// Inflates a row only when the list passes in no recycled view.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.playset_list_item, parent, false);
				singleRecord record = records.get(position);
				((TextView) view.findViewById(R.id.titleTextView)).setText(record.channelName);
				UtilHelp.LoadImageFormUrl((ImageView) view.findViewById(R.id.thumbnailImageView), record.thumb, null);
				return view;
			}
		});
	}
}
