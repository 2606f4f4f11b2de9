/*
 * Lists the comments the current account has posted, fetched once when the screen opens. The
 * adapter reads from mComments, which starts empty, so the list has no rows until the reply
 * arrives. An AsyncTask fetches the comment list filtered by the account's id off the main thread.
 * In onPostExecute, which runs on the main thread, it swaps in the reply's "result" array and
 * tells the adapter to redraw. With no logged-in account no request is made and the list stays
 * empty.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.json.AppApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的跟帖: the comments the logged-in user has posted, with the title of what they comment on.
 */
public class Followed extends Activity {
	/**
	 * Starts as an empty array rather than null, so getCount returns 0 before the fetch finishes;
	 * the whole array is replaced on load, never appended to.
	 */
	private JSONArray mComments = new JSONArray();
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followed_activity);
		((TextView) findViewById(R.id.TitleTextView)).setText("我的跟帖");
		findViewById(R.id.returnImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mComments.length();
			}

			public Object getItem(int position) {
				return mComments.optJSONObject(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// Reuses a recycled row when the list passes one in, and inflates only when none
				// is given.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.followed_item_list, parent, false);
				// Each row shows the node title, the comment body and the "changed" time, read as
				// seconds since 1970 and formatted as year-month-day hour:minute.
				JSONObject comment = mComments.optJSONObject(position);
				((TextView) view.findViewById(R.id.followed_list_item_title)).setText(comment.optString("node_title"));
				((TextView) view.findViewById(R.id.followed_list_item_context)).setText(comment.optString("comment_body"));
				((TextView) view.findViewById(R.id.followed_list_item_source)).setText(
						Util.getTimeString("yyyy-MM-dd HH:mm", comment.optLong("changed")));
				return view;
			}
		};
		((ListView) findViewById(R.id.followed_list_scroll)).setAdapter(mAdapter);
		final Account user = App.getInstance().getCurrentAccount();
		if (user != null) {
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
					return api.httpGetJson(api.makeUrl("services/service_comment_list.json?filters[uid]=" + user.id));
				}

				@Override
				protected void onPostExecute(JSONObject json) {
					// A missing reply, or one without a "result" array, keeps the current list, so
					// a failed request leaves the rows as they were.
					if (json != null && json.optJSONArray("result") != null) {
						mComments = json.optJSONArray("result");
						mAdapter.notifyDataSetChanged();
					}
				}
			}.execute();
		}
	}
}
