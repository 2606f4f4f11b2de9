/*
 * Shows a list of job postings fetched from the path in the "aurl" extra and opens PosterDetail
 * for a tapped row. A background thread requests the first page and builds one SocirtyNewsChannel
 * per node. It posts the list through myHandler with code LIST_LOADED, and the handler replaces
 * the adapter's contents on the main thread. Rows show the node title and its creation date. A tap
 * passes the node id as "index" and the title as "tilte".
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.SocirtyNewsEntity.SocirtyNewsChannel;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.UtilHelp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A jobs list ("aurl", e.g. services/service_zhaopin) under the "atitle" header; a row opens the
 * job poster.
 */
public class GroupActivity extends Activity {

	/**
	 * Message code for a finished fetch; the handler ignores other codes but still reports them as
	 * handled.
	 */
	private static final int LIST_LOADED = 1;

	private ArrayAdapter<SocirtyNewsChannel> mAdapter;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the adapter, which the
	 * worker thread must not do.
	 */
	private final Handler myHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == LIST_LOADED) {
				// Clearing first means a repeated delivery replaces the rows instead of appending
				// them a second time.
				mAdapter.clear();
				mAdapter.addAll((ArrayList<SocirtyNewsChannel>) msg.obj);
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group);
		UtilHelp.applyKitKatTranslucency(this, getResources().getColor(R.color.maincolor));
		((TextView) findViewById(R.id.TitleTextView)).setText(getIntent().getStringExtra("atitle"));
		((ImageView) findViewById(R.id.returnImageView)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new ArrayAdapter<SocirtyNewsChannel>(this, R.layout.listitem, R.id.titleTextView) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				// super.getView inflates or reuses a listitem row and fills titleTextView from the
				// item's toString; the next line overwrites that with the title.
				View view = super.getView(position, convertView, parent);
				SocirtyNewsChannel item = getItem(position);
				((TextView) view.findViewById(R.id.titleTextView)).setText(item.newsTitle);
				((TextView) view.findViewById(R.id.contentTextView)).setText(item.newsTime);
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.reserved_list_scroll);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SocirtyNewsChannel item = mAdapter.getItem(position);
				Intent intent = new Intent(GroupActivity.this, PosterDetail.class);
				// The node id is held as a long, but PosterDetail reads "index" with getInt, so it
				// is narrowed here.
				intent.putExtra("index", (int) item.id);
				intent.putExtra("tilte", item.newsTitle);
				startActivity(intent);
			}
		});
		final String path = getIntent().getStringExtra("aurl");
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
				// Only page 0 is requested. For example, aurl "services/service_zhaopin" gives
				// "services/service_zhaopin.json?page=0" under the api's base.
				JSONObject json = api.httpGetJson(api.makeUrl(path + ".json?page=0"));
				ArrayList<SocirtyNewsChannel> items = new ArrayList<SocirtyNewsChannel>();
				// A null reply, or one without "result", leaves items empty. The empty list is
				// still posted, so the handler clears the rows.
				JSONArray result = json == null ? null : json.optJSONArray("result");
				for (int i = 0; result != null && i < result.length(); i++) {
					JSONObject node = result.optJSONObject(i);
					SocirtyNewsChannel item = new SocirtyNewsChannel();
					item.id = node.optLong("nid");
					item.newsTitle = node.optString("node_title");
					// node_created is in seconds and is shown as a date only.
					item.newsTime = Util.getTimeString("yyyy-MM-dd", node.optLong("node_created"));
					items.add(item);
				}
				myHandler.obtainMessage(LIST_LOADED, items).sendToTarget();
			}
		}).start();
	}
}
