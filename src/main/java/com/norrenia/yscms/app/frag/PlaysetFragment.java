package com.norrenia.yscms.app.frag;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.ui.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放集: the videos the logged-in user has favourited (the server's favourites of node type
 * "video").
 */
public class PlaysetFragment extends ListFragment {
	protected String mNodeType = "video";
	protected int mItemLayout = R.layout.playset_list_item_app;
	private JSONArray mNodes = new JSONArray();
	private BaseAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mNodes.length();
			}

			public Object getItem(int position) {
				return mNodes.optJSONObject(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null)
					view = getLayoutInflater().inflate(mItemLayout, parent, false);
				JSONObject node = mNodes.optJSONObject(position);
				((TextView) view.findViewById(R.id.titleTextView)).setText(node.optString("node_title"));
				((TextView) view.findViewById(R.id.contentTextView)).setText(
						Util.getTimeString("yyyy-MM-dd", node.optLong("node_created")));
				UtilHelp.LoadImageFormUrl((ImageView) view.findViewById(R.id.thumbnailImageView),
						UtilHelp.getImagePath(node.optString("field_video_thumb", node.optString("field_news_thumb"))), null);
				return view;
			}
		};
		setListAdapter(mAdapter);
		final Account user = App.getInstance().getCurrentAccount();
		if (user != null) {
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
					return api.httpGetJson(api.makeUrl("services/service_favorites.json?filters[uid]=" + user.id
							+ "&filters[node_type]=" + mNodeType));
				}

				@Override
				protected void onPostExecute(JSONObject json) {
					if (json != null && json.optJSONArray("result") != null) {
						mNodes = json.optJSONArray("result");
						mAdapter.notifyDataSetChanged();
					}
				}
			}.execute();
		}
	}
}
