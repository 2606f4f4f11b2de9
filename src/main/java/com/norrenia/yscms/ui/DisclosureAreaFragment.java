/*
 * Fetches a paged report list into a pull-to-refresh list. Each load runs a LoadTask that builds
 * the URL from the column path, the page and an optional uid. The task parses every JSON node into
 * a DisclosureItem and takes the image URLs from the img tags in the image field, along with the
 * first image's size. onPostExecute replaces the list for page 0 or appends for later pages. It
 * records the page only when a load is accepted, so a failed or empty next page is asked for again
 * with the same number. The adapter's bInit flag keeps onResume loading until the first success.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.DisclosureEntity.DisclosureItem;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.UtilHelp;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The citizen reports (爆料) of a list path, ten a page: pull down for the first page, pull up for
 * the next; a row opens DisclosureDestail. With a "uid" argument only that user's reports.
 */
public class DisclosureAreaFragment extends Fragment implements OnRefreshListener2<ListView> {
	/**
	 * Each match is one whole img tag; [^>]* stops at the tag's first '>'.
	 */
	private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*>");

	private PullToRefreshListView pullListview;
	private ListAdapter adapter;
	private AppApiImpl mApi;
	private String mColumnPath;
	private String mUid;
	/**
	 * The page last accepted; pull-down asks for page 0 and pull-up asks for mPage + 1.
	 */
	private int mPage = 0;

	public static DisclosureAreaFragment newInstance(String columnPath, String uid) {
		DisclosureAreaFragment fragment = new DisclosureAreaFragment();
		Bundle bundle = new Bundle();
		bundle.putString("columnPath", columnPath);
		bundle.putString("uid", uid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.disclose, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mApi = (AppApiImpl) App.getInstance().getApi();
		mColumnPath = getArguments().getString("columnPath");
		mUid = getArguments().getString("uid");
		pullListview = (PullToRefreshListView) view.findViewById(R.id.disclosure_scroll_layout);
		// Both pull directions are enabled: down to refresh, up to load more.
		pullListview.setMode(Mode.BOTH);
		pullListview.setOnRefreshListener(this);
		adapter = new ListAdapter(getActivity());
		pullListview.setAdapter(adapter);
		pullListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the list view, which maps the clicked position through
				// the adapter it wraps instead of indexing the items directly.
				DisclosureItem item = (DisclosureItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), DisclosureDestail.class);
				intent.putExtra("content", item.content);
				intent.putExtra("tid", item.id);
				intent.putExtra("src", 0);
				// Passes "" when the report has no image; the full list goes in "imgs".
				intent.putExtra("imagpath", item.imgs.isEmpty() ? "" : item.imgs.get(0));
				intent.putExtra("title", item.title);
				intent.putExtra("imgWidth", item.imgWidth);
				intent.putExtra("imgHeight", item.imgHeight);
				intent.putStringArrayListExtra("imgs", item.imgs);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps retrying on every resume until one load succeeds. After that, resuming keeps the
		// current list.
		if (!adapter.bInit)
			new LoadTask(0, false).execute();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		new LoadTask(0, false).execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new LoadTask(mPage + 1, true).execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, ArrayList<DisclosureItem>> {
		private final int mLoadPage;
		private final boolean mbAddTail;

		LoadTask(int page, boolean addTail) {
			mLoadPage = page;
			mbAddTail = addTail;
		}

		@Override
		protected ArrayList<DisclosureItem> doInBackground(Void... params) {
			// For example, the path "services/services_baoliao_list", page 2 and uid "7" give
			// "services/services_baoliao_list.json?page=2&filters[uid]=7".
			String url = mColumnPath + ".json?page=" + mLoadPage;
			if (mUid != null)
				url += "&filters[uid]=" + mUid;
			ArrayList<DisclosureItem> items = new ArrayList<DisclosureItem>();
			JSONObject json = mApi.httpGetJson(mApi.makeUrl(url));
			JSONArray result = json == null ? null : json.optJSONArray("result");
			for (int i = 0; result != null && i < result.length(); i++) {
				JSONObject node = result.optJSONObject(i);
				DisclosureItem item = new DisclosureItem();
				// The opt getters give 0 or "" for missing fields, so a partial node still makes
				// an item.
				item.id = node.optLong("nid");
				item.title = node.optString("node_title");
				item.username = node.optString("name");
				item.time = node.optLong("node_created");
				item.content = node.optString("body");
				item.commentNumber = node.optInt("node_comment_statistics_comment_count");
				Matcher m = IMG_TAG.matcher(node.optString("field_baoliao_image"));
				while (m.find()) {
					// Only the first image's size is kept, matching the image shown in the row and
					// passed as "imagpath".
					if (item.imgs.isEmpty()) {
						item.imgWidth = attribute(m.group(), "width");
						item.imgHeight = attribute(m.group(), "height");
					}
					item.imgs.add(UtilHelp.getImagePath(m.group()));
				}
				items.add(item);
			}
			// Null marks a failed request; an empty list means the request worked but returned no
			// rows.
			return json == null ? null : items;
		}

		@Override
		protected void onPostExecute(ArrayList<DisclosureItem> items) {
			// The refresh indicator is ended in every case, even when the result is dropped.
			pullListview.onRefreshComplete();
			// An append is accepted only when it is non-empty, so mPage never moves past the last
			// page. An empty page 0 still clears the list.
			if (items != null && (!mbAddTail || !items.isEmpty())) {
				mPage = mLoadPage;
				adapter.update(items, mbAddTail);
			}
		}
	}

	private static int attribute(String tag, String name) {
		// For example, "<img width="640" height="480">" with the name "width" gives 640. A
		// missing, single-quoted or non-numeric value gives 0.
		Matcher m = Pattern.compile(name + "\\s*=\\s*\"(\\d+)\"").matcher(tag);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	protected static class ViewHolder {
		public TextView usename;
		public TextView time;
		public TextView title;
		public TextView content;
		public View imgLayout;
		public ImageView img;
		public TextView commenNumber;
	}

	private class ListAdapter extends BaseAdapter {
		/**
		 * On a refresh this field takes the task's list itself; appends add to it in place.
		 */
		private ArrayList<DisclosureItem> items = new ArrayList<DisclosureItem>();
		private final LayoutInflater inflater;
		/**
		 * Set by the first accepted load; onResume checks it.
		 */
		boolean bInit = false;

		ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void update(ArrayList<DisclosureItem> data, boolean bAddTail) {
			if (bAddTail)
				items.addAll(data);
			else
				items = data;
			bInit = true;
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The id is the row position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their holder is stored in the tag; recycled rows take the
			// holder back from the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.disclosure_item, parent, false);
				holder = new ViewHolder();
				holder.usename = (TextView) view.findViewById(R.id.disclosure_user_name);
				holder.time = (TextView) view.findViewById(R.id.disclosure_time);
				holder.title = (TextView) view.findViewById(R.id.disclosure_list_title);
				holder.content = (TextView) view.findViewById(R.id.disclosure_list_content);
				holder.imgLayout = view.findViewById(R.id.disclosure_list_iamgelayout);
				holder.img = (ImageView) view.findViewById(R.id.disclosure_net_img);
				holder.commenNumber = (TextView) view.findViewById(R.id.disclosure_pinglunnum);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();
			DisclosureItem item = items.get(position);
			holder.usename.setText(item.username);
			holder.time.setText(Util.getTimeString("yyyy-MM-dd HH:mm", item.time));
			holder.title.setText(item.title);
			// Html.fromHtml drops the markup, and trim removes the whitespace left at the ends.
			holder.content.setText(Html.fromHtml(item.content).toString().trim());
			holder.commenNumber.setText(String.valueOf(item.commentNumber));
			// Rows are recycled, so visibility is set both ways; otherwise a row without images
			// could show a previous row's image area.
			if (item.imgs.isEmpty()) {
				holder.imgLayout.setVisibility(View.GONE);
			} else {
				holder.imgLayout.setVisibility(View.VISIBLE);
				// Only the first image is shown in the list.
				UtilHelp.LoadImageFormUrl(holder.img, item.imgs.get(0), null);
			}
			return view;
		}
	}
}
