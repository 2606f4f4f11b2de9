/*
 * Shows one news column as a pull-to-refresh list of rows, optionally headed by an auto-playing
 * picture slider, and keeps both filled from a JSON web API. Background tasks fetch a list page or
 * the slide set. With the database option on, the raw JSON is written to a content provider under
 * its encoded URL and a restarted loader hands it back through the adapters' onFinished; otherwise
 * the task parses it and updates the adapter itself. Both adapters mark themselves initialised
 * once data arrives, which onResume checks before fetching again, and both lists go into the saved
 * state. A single-thread scheduler posts slide indexes through the fragment's handler, which moves
 * the pager, while page-change and drag events keep the shared counter, caption and dot row in
 * step.
 */
package com.norrenia.yscms.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Node.NodeList;
import com.norrenia.yscms.business.NodeLoaderCb;
import com.norrenia.yscms.business.NodeLoaderCb.dbCallback;
import com.norrenia.yscms.business.SocirtyNewsEntity.SocirtyNewsChannel;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.ui.NavigationActivitiy.SliberImageHolder;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own pull listener: pulling down reloads page 0 and pulling up requests the next
 * page.
 */
public class HeadLineFragment extends Fragment implements OnRefreshListener2<ListView>, OnGestureListener {
	/**
	 * Row type codes set by assembleNodes; they also serve as the request code of the detail
	 * screen, so onActivityResult can tell which kind returned.
	 */
	private static final int TYPE_VIDEO = 1;
	private static final int TYPE_NEWS = 0;
	/**
	 * Rows per server page, used by onPullUpToRefresh to work out the next page number from the
	 * row count.
	 */
	private static final int PAGE_COUNT = 10;
	/**
	 * Same value as Activity.RESULT_OK; onActivityResult ignores any other result code.
	 */
	public static final int RESULT_OK = -1;
	/**
	 * Replaced in onCreate by the app setting; it picks between the loader-fed database path and
	 * parsing inside the task.
	 */
	private boolean USEDB = true;
	private final String TAG = "HeadLineFragment";
	public App mApp;

	private int mScreenWidth;
	private int mScreenHeight;

	protected static class ImageHolder {
		public int id;
		public SocirtyNewsChannel item;
	}

	/**
	 * Tag of each list row; item and pos are rebound on every getView, so a click handler reading
	 * the tag sees the row's current data and its index in the adapter, not in the list with its
	 * header.
	 */
	protected static class ViewHolder {
		public TextView titleTextView;
		public TextView contentTextView;
		public TextView ctimeTextView;
		public TextView commentNumberTextView;
		public TextView counterView;
		public ImageView thumbnailImageView;
		public SocirtyNewsChannel item;
		public int pos;
	}

	class NewsViewHolder extends ViewHolder {

	}

	class VideoViewHolder extends ViewHolder {
	}

	/**
	 * Backs the news list; it gets rows either directly from SyncSocirtyNesTask or, on the
	 * database path, as raw JSON through onFinished.
	 */
	public class ListViewAdapter extends BaseAdapter implements dbCallback {
		private ArrayList<SocirtyNewsChannel> items = new ArrayList<SocirtyNewsChannel>();
		private LayoutInflater inflater;
		private Bitmap bmp;
		/**
		 * Set once a non-empty page or a saved list arrives; while false, onResume fetches page 0
		 * and onSaveInstanceState stores nothing.
		 */
		public boolean bInit;
		private final String STATE_LIST = "ListAdapter.mlist";

		public ListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			bInit = false;
		}

		/**
		 * Takes the row list from a saved state; with nothing saved the adapter stays
		 * uninitialised, so onResume fetches.
		 */
		public void init(Bundle savedInstanceState) {
			ArrayList<SocirtyNewsChannel> sList = savedInstanceState.getParcelableArrayList(STATE_LIST);
			if (sList != null) {
				items = sList;
				notifyDataSetChanged();
				bInit = true;
			}
		}

		// 设置初始化状态
		public void SetInitStatus(boolean flag) {
			bInit = flag;
		}

		/**
		 * Both return -1 when empty; they read the last and first row, so they give the smallest
		 * and largest id only while rows stay in descending id order.
		 */
		public long getMinId() {
			
			return items.isEmpty() ? -1 : items.get(items.size() - 1).id;
		}

		public long getMaxId() {
			return items.isEmpty() ? -1 : items.get(0).id;
		}

		public void saveInstanceState(Bundle outState) {
			if (bInit) {
				outState.putParcelableArrayList(STATE_LIST, items);
			}
		}

		public boolean isInited() {
			return bInit;
		}

		/**
		 * Null or empty data is ignored, so a failed or blank fetch never hides rows already
		 * shown. Any real data makes the list visible and hides the failure layout; appending adds
		 * the page after the current rows, otherwise the page replaces them.
		 */
		public void update(ArrayList<SocirtyNewsChannel> data, boolean bAddTail) {

			if (data == null || data.isEmpty())
				return;
			pullListview.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
			mRelativeLayoutFail.setVisibility(View.GONE);
			boolean noData = false;
			if (bAddTail) {
				// The loader hands a page on from the cache and again once the fetched copy is
				// saved: a page whose first row is listed already is not added twice.
				for (SocirtyNewsChannel item : items)
					if (item.id == data.get(0).id)
						return;
				items.addAll(data);
			} else {
				if (items != null) {
					// Same size and same first id counts as an unchanged page: the list is still
					// replaced but the redraw is skipped, e.g. 10 rows led by id 500 refreshed to
					// 10 rows led by 500.
					if (items.size() == data.size() && items.get(0).id == data.get(0).id)
						noData = true;
				}
				items = data;
			}
			bInit = true;
			if (noData)
				return;
			notifyDataSetChanged();
		}

		// 更新一条记录
		public void updateCommendNumer(int index, int commnedNum) {
			// index is the adapter position kept in the row's holder; an index past the end
			// throws.
			SocirtyNewsChannel chs = items.get(index);
			chs.commengNumber = commnedNum;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns (0 and 1), so the list keeps one
			// recycle pool per layout and a recycled view always carries the matching holder.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			// typeId 1 gets the video layout; 0, 2, 4 and any other value get the news layout, so
			// a digtal_media row (2) is drawn as a news row.
			String typeId = "" + items.get(position).typeId;
			if ("0".equals(typeId)) {
				return 0;
			} else if ("1".equals(typeId)) {
				return 1;
			} else {
				return 0;
			}

		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			int currentType = getItemViewType(position);

			// The do/while(false) only lets each branch leave with break. The recycled view comes
			// from the pool of the same type, so its tag holds the holder class cast here.
			do {
				if (currentType == 0) {
					NewsViewHolder viewHolder;
					if (view == null) {
						view = inflater.inflate(R.layout.news_news_list_item, null);
						viewHolder = new NewsViewHolder();
						viewHolder.titleTextView = (TextView) view.findViewById(R.id.news_list_item_title);
						viewHolder.thumbnailImageView = (ImageView) view.findViewById(R.id.news_news_list_item_image);
						viewHolder.contentTextView = (TextView) view.findViewById(R.id.news_list_item_content);
						viewHolder.ctimeTextView = (TextView) view.findViewById(R.id.news_list_item_source);
						viewHolder.commentNumberTextView = (TextView) view.findViewById(R.id.news_list_item_time);
						viewHolder.counterView = (TextView) view.findViewById(R.id.news_list_dianz_txt);
						viewHolder.item = items.get(position);
						view.setTag(viewHolder);
					} else {
						viewHolder = (NewsViewHolder) view.getTag();
					}
					viewHolder.item = items.get(position);
					viewHolder.pos = position;

					viewHolder.ctimeTextView.setText(UtilHelp.getSimpleDt(viewHolder.item.newsTime));
					// Only type 4 rows (zhaopin) fill the content text; other rows clear what a
					// recycled job row showed.
					if (items.get(position).typeId == 4) {
						viewHolder.contentTextView.setText(viewHolder.item.newsContent);
					} else
						viewHolder.contentTextView.setText("");
					viewHolder.titleTextView.setText(viewHolder.item.newsTitle);
					viewHolder.commentNumberTextView.setText("" + viewHolder.item.commengNumber);
					// Only the news branch looks up counterView; in video rows it stays null and
					// no count is shown.
					if (viewHolder.counterView != null)
						viewHolder.counterView.setText("" + viewHolder.item.counter);
					String imageUrl = viewHolder.item.newsThumb;
					// newsThumb was already resolved by getImagePath in assembleNodes; no progress
					// bar is passed.
					UtilHelp.LoadImageFormUrl(viewHolder.thumbnailImageView, imageUrl, null);
					break;
				} else if (currentType == 1) {
					VideoViewHolder viewHolder;
					if (view == null) {
						view = inflater.inflate(R.layout.news_video_list_item, null);
						viewHolder = new VideoViewHolder();
						viewHolder.titleTextView = (TextView) view.findViewById(R.id.news_list_item_title);
						viewHolder.thumbnailImageView = (ImageView) view.findViewById(R.id.news_news_list_item_image);
						viewHolder.contentTextView = (TextView) view.findViewById(R.id.news_list_item_content);
						viewHolder.ctimeTextView = (TextView) view.findViewById(R.id.news_list_item_source);
						viewHolder.commentNumberTextView = (TextView) view.findViewById(R.id.news_list_item_time);
						viewHolder.item = items.get(position);
						view.setTag(viewHolder);
					} else {
						viewHolder = (VideoViewHolder) view.getTag();
					}
					viewHolder.item = items.get(position);
					viewHolder.pos = position;
					viewHolder.ctimeTextView.setText(UtilHelp.getSimpleDt(viewHolder.item.newsTime));
					viewHolder.titleTextView.setText(viewHolder.item.newsTitle);
					if (viewHolder.counterView != null)
						viewHolder.counterView.setText("" + viewHolder.item.counter);
					viewHolder.commentNumberTextView.setText("" + viewHolder.item.commengNumber);
					String imageUrl = viewHolder.item.newsThumb;
					UtilHelp.LoadImageFormUrl(viewHolder.thumbnailImageView, imageUrl, null);
					break;
				}
			} while (false);
			return view;
		}

		/**
		 * Adds without notifying; the caller must call notifyDataSetChanged for the list to show
		 * the row.
		 */
		public void addItem(SocirtyNewsChannel item) {
			items.add(item);
		}

		@Override
		public void onFinished(JSONObject json, boolean bAppend) {

			if (json != null) {
				ArrayList<SocirtyNewsChannel> socityNewsAarry = new ArrayList<SocirtyNewsChannel>();
				assembleNodes(json, socityNewsAarry);
				update(socityNewsAarry, bAppend);
			}
		}
	}

	/**
	 * Backs the slide pager from the fragment field sarry. With n slides it reports n+1 pages: the
	 * extra last page shows slide 0 again, and its view is kept in mLast to be reused as page 0,
	 * so swiping past the last slide lands on a copy of the first.
	 */
	private final class AdPageAdapter extends PagerAdapter implements dbCallback {
		private LayoutInflater inflater;
		private boolean bInit;
		private final String STATE_LIST = "PagerAdapter.mlist";
		private View mLast = null;

		/**
		 * Used only by initPageViewAdapter; it sets no inflater and leaves sarry as it is.
		 */
		public AdPageAdapter(List<View> items) {
			bUpdate = false;
		}

		/**
		 * Starts with an empty slide list, so getCount is 0 until ReLoad or init brings slides.
		 */
		AdPageAdapter(Context c) {
			inflater = LayoutInflater.from(c);
			bInit = false;
			sarry = new ArrayList<SocirtyNewsChannel>();
		}

		/**
		 * Needs mPointGroup already found, since drawPoint builds the dots from the restored list.
		 */
		public void init(Bundle savedInstanceState) {
			ArrayList<SocirtyNewsChannel> sList = savedInstanceState.getParcelableArrayList(STATE_LIST);
			if (sList != null) {
				sarry = sList;
				notifyDataSetChanged();
				bInit = true;
				drawPoint();
			}
		}

		public void saveInstanceState(Bundle outState) {
			if (bInit) {
				outState.putParcelableArrayList(STATE_LIST, sarry);
			}
		}

		/**
		 * The old list is cleared before the new one is stored, so ch must not be the current
		 * list. An empty ch leaves bInit unchanged and redraws no dots; the pager is refreshed
		 * either way, as its count changed.
		 */
		void ReLoad(ArrayList<SocirtyNewsChannel> ch) {
			sarry.clear();
			sarry = ch;
			// mLast holds a view bound to the old first slide, so it is dropped and rebuilt the
			// next time the extra page is instantiated.
			mLast = null;

			if (!sarry.isEmpty()) {
				bInit = true;
				drawPoint();
				bUpdate = true;
				mbInitViewPager = true;
			}
			adapter.notifyDataSetChanged();

		}

		public boolean isInited() {
			return bInit;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The extra page's view is not removed while mLast holds it, because instantiateItem
			// hands that same view back for page 0 without adding it again.
			if (position != sarry.size() || null == mLast)
				((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// For example 3 slides give 4 pages; 0 slides give 0, so no empty extra page appears.
			return sarry.size() == 0 ? 0 : sarry.size() + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			SliberImageHolder holder;
			View imageLayout = null;
			int i = 0;
			// Reuses the extra page's view for page 0; it is returned as is and not added to the
			// container a second time.
			if (position == 0 && null != mLast) {
				imageLayout = mLast;
			} else {
				boolean blast = (position == sarry.size());
				if (i == 0) {
					imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
					holder = new SliberImageHolder();
					holder.im = (ImageView) imageLayout.findViewById(R.id.image);
					// The click reads the holder from the tapped view's tag, so it opens whatever
					// slide was last bound into that view; in column 0 it also passes
					// comment=true.
					imageLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							SliberImageHolder holder = (SliberImageHolder) v.getTag();
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("index", (int) holder.id);
							bundle.putString("tilte", holder.txt);
							if (mCloumnIndex == 0) {
								bundle.putBoolean("comment", true);
							}
							intent.setClass(v.getContext(), NewsDetailVideoActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

					holder.sp = (ProgressBar) imageLayout.findViewById(R.id.loading);
					imageLayout.setTag(holder);
					holder.im.setTag(holder);

					// Only the extra page's view is remembered for reuse.
					if (blast) {
						mLast = imageLayout;
					}
				} else {
					holder = (SliberImageHolder) imageLayout.getTag();
				}
				// The extra page binds slide 0, so with 3 slides position 3 shows the same image
				// and title as position 0.
				if (blast)
					position = 0;
				if (!sarry.isEmpty() && position < sarry.size()) {
					// Binding page 0 also sets the caption to the first slide's title, so the
					// caption is right before any page change fires.
					if (position == 0) {
						mtxtCommandTitle.setText(sarry.get(0).newsTitle);
					}
					String imgPath = sarry.get(position).newsThumb;
					// Slide pictures from assembleRecommend are raw values, so the path is built
					// here with getImagePath; the progress bar goes to the image load.
					holder.path = UtilHelp.getImagePath(imgPath);
					holder.id = sarry.get(position).id;
					holder.txt = sarry.get(position).newsTitle;
					UtilHelp.LoadImageFormUrl(holder.im, holder.path, holder.sp);
				}

				container.addView(imageLayout);
			}
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Keeps nothing itself; slides come back through the fragment's saveInstanceState and init
		 * instead.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void onFinished(JSONObject json, boolean bAppend) {
			if (json != null) {
				ArrayList<SocirtyNewsChannel> socityNewsAarry = new ArrayList<SocirtyNewsChannel>();
				assembleRecommend(json, socityNewsAarry);
				commmandNewsAarry.clear();
				commmandNewsAarry = socityNewsAarry;
				if (adapter != null) {
					adapter.ReLoad(socityNewsAarry);
				}
			}
		}

	}

	public HeadLineFragment() {
		// The handler is built with no Looper, so it binds to the looper of the thread that
		// creates the fragment; messages sent from the slide scheduler's thread run there.
		myHander = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// NETWORK_BUSY (a failed fetch with no rows to show) shares the what field with
				// slide-index messages. OK resets the init flag and calls onResume to fetch again;
				// Cancel, or no attached activity, shows the failure layout.
				if (msg.what == NETWORK_BUSY) {
					if (null != HeadLineFragment.this.getActivity()) {
						AlertDialog adig = new AlertDialog.Builder(HeadLineFragment.this.getActivity()).setTitle("提示")
								.setMessage("网络繁忙，是否重新加载数据.....？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										adapters.SetInitStatus(false);
										onResume();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mRelativeLayoutFail.setVisibility(View.VISIBLE);
										pullListview.setVisibility(View.GONE);
										list.setVisibility(View.GONE);
									}
								}).create(); // 创建对话框

						adig.show();
					} else {
						mRelativeLayoutFail.setVisibility(View.VISIBLE);
						pullListview.setVisibility(View.GONE);
						list.setVisibility(View.GONE);
					}

					return false;
				}

				// Any other what is a slide index from SlideShowTask. Index 0 is shown without
				// animation, others scroll smoothly; the counter is then advanced for the next
				// tick even when the index was out of range.
				if (imageViews != null) {
					int nIndex = msg.what;
					if (nIndex >= 0 && nIndex < imageViews.length) {
						adViewPager.setCurrentItem(nIndex, (nIndex != 0));
					}

					atomicInteger.incrementAndGet();
				}

				return false;
			}
		});
	}

	private static final int NETWORK_BUSY = 54;
	/**
	 * Count of views built by initPageViewAdapter.
	 */
	private final int VIEW_PAGER_SIZE = 5;
	private ListViewAdapter adapters;
	private PullToRefreshListView pullListview;
	private ListView list;
	private TextView mtxtCommandTitle;
	private LinearLayout pagerLayout;
	private LinearLayout mPointGroup;
	/**
	 * Saved-state key for the caption list, stored apart from the pager's own slide list.
	 */
	private final String STATEText_LIST = "ImagesTextArrayr.mlist";
	private boolean mbInitViewPager;
	/**
	 * True only when the column has a slide path; it decides whether the header, pager and
	 * auto-play exist at all.
	 */
	private boolean mBshowViewPager;
	private int currentItem = 0;
	public Handler myHander;

	private ViewPager adViewPager;
	private AdPageAdapter adapter;
	private List<View> pageViews;
	/**
	 * One dot per slide, rebuilt by drawPoint; its length also bounds slide indexes in
	 * SlideShowTask and the handler.
	 */
	private ImageView[] imageViews;
	private ImageView imageView;
	private ImageLoader imgLoader;
	/**
	 * Index of the next slide to show; written by the scheduler thread, the handler and
	 * onPageSelected.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	private boolean isContinue = false;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Slides shown by the pager; after a load ReLoad makes it the same list as commmandNewsAarry.
	 */
	private ArrayList<SocirtyNewsChannel> sarry;

	private String mCloumnPath;
	private String mCloumnSlidePath;
	private String mWeizhanUrl;
	/**
	 * Also the id of the list loader, while the slide loader uses id 16.
	 */
	private int mCloumnIndex;
	private RelativeLayout mRelativeLayoutFail;
	private ImageButton mLoadRetryBtn;
	private AppApiImpl mApi = null;
	private boolean isAutoPlay;
	private int mPosition;

	private boolean bUpdate;

	/**
	 * Puts the menu item's paths, weizhanUrl and index in the arguments that onCreateView reads;
	 * an empty or missing slide path leaves the column without the slide header.
	 */
	public static HeadLineFragment newInstance(dMenuItem i) {
		Bundle bundle = new Bundle();
		bundle.putString("columnPath", i.path);
		bundle.putString("columnSlidePath", i.slidePath);
		bundle.putString("weizhanUrl", i.weizhanUrl);
		bundle.putInt("columnIndex", i.index);
		HeadLineFragment fragment = new HeadLineFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Slides in caption order; onPageSelected reads titles from it by page, mapping the extra page
	 * to 0.
	 */
	private ArrayList<SocirtyNewsChannel> commmandNewsAarry;

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(" onDestroy()=========", " onDestroy()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(" onStop()=========", " onStop()");
		// Auto-play stops whenever the fragment leaves the foreground; onResume starts a fresh
		// scheduler.
		stopPlay();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(" onPause()=========", " onPause()");
		
		stopPlay();
	}

	/**
	 * Runs on the scheduler thread and never moves the pager itself: it wraps the counter into
	 * range and posts it as the what of an empty message, e.g. with 3 slides a counter of 3
	 * becomes 0. While the user drags, isAutoPlay is false and the tick is skipped.
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (adViewPager) {
				if (imageViews == null || !isAutoPlay)
					return;
				if (atomicInteger.get() > imageViews.length - 1) {
					atomicInteger.getAndAdd(-imageViews.length);
				}
				myHander.sendEmptyMessage(atomicInteger.get());
			}
		}
	}

	/**
	 * Each call stops a running executor first (onResume is also called by the retry button and
	 * the busy dialog), then creates a new one. The first tick comes after 1 s, then every 4 s
	 * after the previous run ends.
	 */
	private void startPlay() {
		stopPlay();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
	}

	private void stopPlay() {
		// shutdown lets a tick already running finish but starts no more; clearing the field makes
		// a second call do nothing.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Only logs and toasts: a fling counts as down when the end point is more than 100 px below
	 * the start and the horizontal velocity exceeds 200 px/s, and as up in the mirrored case. It
	 * always returns false, so the event is not consumed; an exception is printed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {

		try {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			float dislimit = Util.dp2px(getActivity(), 35);

			float dislimitY = Util.dp2px(getActivity(), 35);

			float velocityX = Math.abs(x);

			float velocityY = Math.abs(y);

			if (e2.getY() - e1.getY() > 100 && Math.abs(vX) > 200) {

				Log.i("MyGesture", "Fling down");
				Toast.makeText(getActivity(), "Fling down", Toast.LENGTH_SHORT).show();

			} else if (e1.getY() - e2.getY() > 100 && Math.abs(vX) > 200) {

				Log.i("MyGesture", "Fling up");
				Toast.makeText(getActivity(), "Fling up", Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		USEDB = App.getInstance().IsUseDb();
		mbInitViewPager = false;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// The slider is a 16:9 box of the screen width, e.g. 1080 px wide gives 1080*9/16 = 607 px
		// after integer division.
		mScreenHeight = mScreenWidth * 9 / 16;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Slide position and auto-play are reset for each new view.
		mPosition = 0;
		isAutoPlay = true;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCloumnPath = bundle.getString("columnPath");
			mCloumnSlidePath = bundle.getString("columnSlidePath");
			mCloumnIndex = bundle.getInt("columnIndex");
			mWeizhanUrl = bundle.getString("weizhanUrl");
			if (mCloumnSlidePath == null || mCloumnSlidePath.isEmpty()) {
				mBshowViewPager = false;
			} else {
				mBshowViewPager = true;
			}

		}
		View view = inflater.inflate(R.layout.news, container, false);

		mRelativeLayoutFail = (RelativeLayout) view.findViewById(R.id.load_fail_layout);
		mLoadRetryBtn = (ImageButton) view.findViewById(R.id.reload_btn);
		mLoadRetryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adapters.SetInitStatus(false);
				onResume();
			}
		});

		commmandNewsAarry = new ArrayList<SocirtyNewsChannel>();
		pullListview = (PullToRefreshListView) view.findViewById(R.id.news_scroll_layout);
		pullListview.setOnRefreshListener(this);
		pullListview.setMode(Mode.BOTH);
		list = pullListview.getRefreshableView();
		// The header is added before setAdapter and with isSelectable false, so taps on it never
		// reach the item listener.
		if (mBshowViewPager)
			list.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.news_list_header, null), null, false);

		// These lookups search the list, so they find the header's views only when it was added;
		// without a slider they are null and the pager setup below is skipped.
		pagerLayout = (LinearLayout) list.findViewById(R.id.impnews_page_group);
		int height = (mScreenWidth * 9) / 16;

		if (pagerLayout != null) {
			LayoutParams lp = pagerLayout.getLayoutParams();
			lp.height = height;
			pagerLayout.setLayoutParams(lp);
		}

		mPointGroup = (LinearLayout) list.findViewById(R.id.impnews_page_location);
		mtxtCommandTitle = (TextView) list.findViewById(R.id.commandTitle);
		mApi = (AppApiImpl) App.getInstance().getApi();
		adapters = new ListViewAdapter(getActivity());
		if (mBshowViewPager) {
			initViewPager(height);
			// Restores the slides only after the dot container and caption were found, since init
			// draws dots.
			if (savedInstanceState != null)
				adapter.init(savedInstanceState);

		}

		if (savedInstanceState != null) {
			adapters.init(savedInstanceState);
			if (commmandNewsAarry.isEmpty()) {
				ArrayList<SocirtyNewsChannel> temp = savedInstanceState.getParcelableArrayList(STATEText_LIST);
				if (temp != null) {
					commmandNewsAarry = temp;
				}
			}

		}
		list.setAdapter(adapters);
		// The row index comes from the holder, not from position, which counts the header row when
		// the slider is shown. typeId picks the screen (0 news detail, 4 poster, anything else
		// video) and is also the request code.
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ViewHolder vmHolder = (ViewHolder) view.getTag();
				bundle.putInt("pos", vmHolder.pos);
				bundle.putInt("index", (int) vmHolder.item.id);
				bundle.putString("weizhanUrl", mWeizhanUrl);
				bundle.putInt("commenNumber", vmHolder.item.commengNumber);
				if (mCloumnIndex == 0)
					bundle.putBoolean("comment", true);
				int typeId = vmHolder.item.typeId;
				if (typeId == TYPE_NEWS)
					intent.setClass(view.getContext(), NewsDetailVideoActivity.class);
				else if (typeId == 4) {
					intent.setClass(view.getContext(), PosterDetail.class);
				}
				else {
					intent.setClass(view.getContext(), DemandVideoActivity.class);
				}
				isContinue = false;
				intent.putExtras(bundle);
				// When this fragment is nested, the request is started from the outermost
				// fragment.
				if (null != getRootFragment()) {
					getRootFragment().startActivityForResult(intent, typeId);
				} else {
					HeadLineFragment.this.startActivityForResult(intent, typeId);
				}

			}
		});
		return view;
	}

	/**
	 * Returns null when this fragment has no parent, otherwise climbs parents to the topmost one.
	 */
	private Fragment getRootFragment() {
		Fragment fragment = getParentFragment();
		if (fragment == null) {
			return null;
		}
		while (fragment.getParentFragment() != null) {
			fragment = fragment.getParentFragment();
		}
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only news detail results change a row: the extra cid is taken as the new comment count
		// and pos as the row index. A video result, or any non-OK result, changes nothing, and
		// super is called only for OK results.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TYPE_NEWS: {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int num = data.getIntExtra("cid", 0);
					int nPos = bundle.getInt("pos");
					adapters.updateCommendNumer(nPos, num);
				}
				break;
			}
			case TYPE_VIDEO:

				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mBshowViewPager) {
			stopPlay();
		}

		if (null != adapters) {
			adapters.saveInstanceState(outState);
		}
		if (null != adapter)
			adapter.saveInstanceState(outState);
		if (!commmandNewsAarry.isEmpty()) {
			outState.putParcelableArrayList(STATEText_LIST, commmandNewsAarry);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isContinue = true;

		if (null != adapters && !adapters.isInited()) {
			new SyncSocirtyNesTask(0, true, false, true).execute();
		}

		if (null != adapter && mBshowViewPager && !adapter.isInited()) {

			new SyncRecommendNesTask().execute();
		}

		if (mBshowViewPager)
			startPlay();
	}

	/**
	 * Loads the slide set from the column's slide path. On the database path the loader is
	 * restarted first with the encoded URL as query, so any stored copy can be delivered while the
	 * fetch runs; the fetched JSON is then stored under the same key.
	 */
	protected class SyncRecommendNesTask extends AsyncTask<String, String, ArrayList<SocirtyNewsChannel>> {
		String mKey;

		protected SyncRecommendNesTask() {

		}

		@Override
		protected void onPreExecute() {
			if (USEDB) {
				NodeLoaderCb loaderCb = new NodeLoaderCb(getActivity(), adapter);
				String strURl = mCloumnSlidePath;
				// Must match the key saveDb writes in doInBackground, so both come from the same
				// encoded string.
				mKey = Uri.encode(strURl + ".json");
				Bundle bundle = new Bundle();
				bundle.putString("query", mKey);
				bundle.putBoolean("append", false);
				getLoaderManager().restartLoader(16, bundle, loaderCb);
			}
		}

		@Override
		protected ArrayList<SocirtyNewsChannel> doInBackground(String... p) {
			ArrayList<SocirtyNewsChannel> socityNewsAarry = new ArrayList<SocirtyNewsChannel>();
			String strURl = mCloumnSlidePath;
			JSONObject jsonObject = mApi.httpGetJson(mApi.makeUrl(strURl + ".json"));
			if (null != jsonObject) {
				if (USEDB)
					saveDb(mKey, jsonObject.toString());
				else
					assembleRecommend(jsonObject, socityNewsAarry);
			}
			return socityNewsAarry;
		}

		@Override
		public void onPostExecute(ArrayList<SocirtyNewsChannel> chs) {
			// Nothing is applied once the fragment is no longer resumed.
			if (!isResumed())
				return;
			if (USEDB) {
				// The save's change notice can come while the loader's first query has not yet
				// registered for it; the loader then looks again.
				Loader<?> loader = getLoaderManager().getLoader(16);
				if (loader != null)
					loader.onContentChanged();
			}
			if (!USEDB) {
				commmandNewsAarry.clear();
				commmandNewsAarry = chs;
				Log.d("onPostExecute PageView ReLoad======", "" + chs.size());
				if (null != adapter) {
					adapter.ReLoad(chs);
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("ScocityNewsApi", "onPullDownToRefresh");
		new SyncSocirtyNesTask(0, true, false, false).execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("onPullUpToRefresh", "onPullUpToRefresh");
		
		// For 20 rows, curPage is 19 and the next page is 19/10+1 = 2; with no rows, -1/10
		// truncates to 0 and page 1 is asked. The page is appended.
		int curPage = adapters.getCount() - 1;
		int nextPage = 0;
		if (null != adapters) {
			nextPage = curPage / PAGE_COUNT + 1;
			new SyncSocirtyNesTask(nextPage, true, true, false).execute();
		}
	}

	/**
	 * Fetches one list page; mBaseId is the page number sent as page=, and bAddTail appends
	 * instead of replacing.
	 */
	protected class SyncSocirtyNesTask extends AsyncTask<String, String, ArrayList<SocirtyNewsChannel>> {
		private long mBaseId;
		boolean mbNext;
		boolean mbAddTail = false;

		CustomeProgressDialog mLoading;
		private boolean bshowProcessBar;
		String mKey;

		SyncSocirtyNesTask(long baseId, boolean bNext, boolean bAddTail, boolean showProcessBar) {
			mBaseId = baseId;
			mbNext = bNext;
			mbAddTail = bAddTail;
			bshowProcessBar = showProcessBar;
			// On the database path the dialog is turned off and the loader is restarted in the
			// constructor, on the creating thread, with the page's encoded URL and the append
			// flag. The loader id is the column index, so each new page restarts the same loader.
			if (USEDB) {
				bshowProcessBar = false;
				NodeLoaderCb loaderCb = new NodeLoaderCb(getActivity(), adapters);
				String strURl = mCloumnPath;
				int i = (adapters.getCount() - 1) / PAGE_COUNT;
				mKey = Uri.encode(strURl + ".json?page=" + mBaseId);
				Bundle bundle = new Bundle();
				bundle.putString("query", mKey);
				bundle.putBoolean("append", mbAddTail);
				getLoaderManager().restartLoader(mCloumnIndex, bundle, loaderCb);
			}
		}

		@Override
		protected void onPreExecute() {
			if (bshowProcessBar)
				mLoading = CustomeProgressDialog.show(getActivity(), "");
		}

		@Override
		protected ArrayList<SocirtyNewsChannel> doInBackground(String... p) {
			ArrayList<SocirtyNewsChannel> socityNewsAarry = new ArrayList<SocirtyNewsChannel>();
			String strURl = mCloumnPath;
			String url = mApi.makeUrl(strURl + ".json?page=" + mBaseId);
			Log.d(TAG, url);
			JSONObject jsonObject = mApi.httpGetJson(url);
			if (null != jsonObject) {
				// A successful fetch returns a list, empty on the database path; only a failed
				// fetch returns null, which onPostExecute uses to tell failure from success.
				if (USEDB)
					saveDb(mKey, jsonObject.toString());
				else
					assembleNodes(jsonObject, socityNewsAarry);

			} else
				return null;
			return socityNewsAarry;
		}

		@Override
		public void onPostExecute(ArrayList<SocirtyNewsChannel> chs) {
			// When not resumed the result is dropped, but a shown dialog is still dismissed below.
			if (isResumed()) {
				if (!USEDB)
					adapters.update(chs, mbAddTail);
				else if (chs != null) {
					// As with the slides: a saved page whose notice came too early is looked up again.
					Loader<?> loader = getLoaderManager().getLoader(mCloumnIndex);
					if (loader != null)
						loader.onContentChanged();
				}
				// The busy dialog appears only when the fetch failed and nothing at all is listed;
				// a failed pull with rows shown just ends the refresh.
				if (chs == null && adapters.getCount() == 0)
					myHander.sendEmptyMessage(NETWORK_BUSY);
				if (pullListview != null)
					pullListview.onRefreshComplete();
			}
			if (null != mLoading && mLoading.isShowing()) {
				mLoading.dismiss();
			}
		}
	}

	/**
	 * Upserts the JSON into the node list provider keyed by url: it updates matching rows and
	 * inserts only when none matched. It runs on the task's worker thread; any exception,
	 * including one from a null activity after detach, is printed and the page is not stored.
	 */
	public void saveDb(String url, String content) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("list", content);
		try {
			int n = getActivity().getContentResolver().update(NodeList.CONTENT_URI, values, "url=?", new String[] { url });
			if (n < 1)
				getActivity().getContentResolver().insert(NodeList.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getJSONArray, getLong and getString throw when a key is missing, and the single catch
	 * outside the loop then stops parsing, keeping rows added so far; a zhaopin item without
	 * field_zhaopin_jobintro ends the page at that item.
	 */
	void assembleNodes(JSONObject jsonObject, ArrayList<SocirtyNewsChannel> socityNewsAarry) {
		try {
			JSONArray result = jsonObject.getJSONArray("result");
			if (result == null)
				return;
			for (int i = 0; i < result.length(); i++) {
				JSONObject item = (JSONObject) result.get(i);
				SocirtyNewsChannel snews = new SocirtyNewsChannel();
				snews.id = item.getLong("nid");
				String typrs = item.getString("node_type");
				// news maps to 0, digtal_media to 2, zhaopin to 4, and any other node type to 1
				// (video).
				if (typrs.equals("news"))
					snews.typeId = TYPE_NEWS;
				else if (typrs.equals("digtal_media"))
					snews.typeId = 2;
				else if (typrs.equals("zhaopin")) {
					snews.typeId = 4;
				} else
					snews.typeId = TYPE_VIDEO;

				snews.newsTitle = item.getString("node_title");

				// optString gives an empty string for a missing key, so an item without the app
				// video thumb falls back to its own type's thumb field.
				String img = item.optString("field_news_video_thumb_app");

				if (img == null || img.isEmpty()) {

					switch (snews.typeId) {
					case TYPE_NEWS:
						img = item.optString("field_news_thumb");
						break;
					case TYPE_VIDEO:
						img = item.optString("field_video_thumb");
						break;
					case 2:
						img = item.optString("field_media_video_thumb");
						break;
					case 4:
						img = item.optString("field_zhaopin_thumb");
						break;
					default:
						break;
					}
				}
				if (img == null)
					img = "";
				snews.newsThumb = UtilHelp.getImagePath(img);
				if (snews.typeId == 4) {
					snews.newsContent = item.getString("field_zhaopin_jobintro");
				}
				if (item.has("node_created")) {
					// node_created is in seconds, so it is multiplied by 1000 for Date and
					// formatted as a day in the device's default time zone; 86400 gives 1970-01-02
					// in a UTC zone.
					long ctime = item.getLong("node_created");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String time = sdf.format(new Date(ctime * 1000L));
					snews.newsTime = time;
				}

				// optInt gives 0 for a missing count.
				snews.commengNumber = item.optInt("node_comment_statistics_comment_count");
				snews.counter = item.optInt("node_counter_totalcount");
				socityNewsAarry.add(snews);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances and wraps the slide counter as SlideShowTask does, then blocks the calling thread
	 * for 3 s; an interrupt just ends the sleep early.
	 */
	private void atomicOption() {
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > imageViews.length - 1) {
			atomicInteger.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Needs pagerLayout from the header; the pager is created in code at screen width by
	 * destheight, and its adapter starts empty.
	 */
	private void initViewPager(int destheight) {

		adViewPager = new ViewPager(getActivity());
		adViewPager.setLayoutParams(new LayoutParams(mScreenWidth, destheight));
		pagerLayout.addView(adViewPager);
		adapter = new AdPageAdapter(getActivity());
		adViewPager.setAdapter(adapter);
		adViewPager.setCurrentItem(0);

		adViewPager.setOnPageChangeListener(new AdPageChangeListener());
	}

	private ImageView addImageView(String tag) {
		ImageView image = new ImageView(getActivity());
		image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setTag(tag);
		return image;
	}

	private final class AdPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// A user drag pauses auto-play; SETTLING turns it back on, whether it follows a drag
			// or a programmatic scroll.
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 自动滑动
				isAutoPlay = true;
				break;
			// isAutoPlay is false at idle only when no SETTLING came between the drag and rest, so
			// the jump from the extra page back to page 0 happens only then.
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
					// 当前页面是最后一个页面且是手势滑动时，将viewPager跳转到第一页
				if (adViewPager.getCurrentItem() == adViewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
					adViewPager.setCurrentItem(0, false);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Keeps caption, counter and dots on the selected page. The extra last page maps to
			// slide 0 for caption and dots (with 3 slides, page 3 shows slide 0), but the counter
			// takes the raw position, which SlideShowTask wraps on its next tick.
			mPosition = position;
			if (null != commmandNewsAarry && mPosition >= commmandNewsAarry.size()) {
				mPosition = 0;
			}
			atomicInteger.getAndSet(position);
			if (!commmandNewsAarry.isEmpty())
				mtxtCommandTitle.setText(commmandNewsAarry.get(mPosition).newsTitle);
			if (null != imageViews) {
				for (int i = 0; i < imageViews.length; i++) {

					// Lights the selected dot and turns off every other; mPosition must be below
					// imageViews.length, which holds when the dot count and the caption list have
					// the same size.
					imageViews[mPosition].setBackgroundResource(R.drawable.location_on);

					if (mPosition == i) {
					} else {
						imageViews[i].setBackgroundResource(R.drawable.location_off);
					}
				}
			}

		}
	}

	/**
	 * Builds five image views whose click sends the view id as the item index, adding a title only
	 * when that index lies within sarry, then replaces the adapter field with one made from them.
	 */
	private void initPageViewAdapter() {
		pageViews = new ArrayList<View>();

		for (int i = 0; i < VIEW_PAGER_SIZE; ++i) {
			ImageView img = addImageView("");
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int nIndex = v.getId();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("index", nIndex);
					if (nIndex < sarry.size() && !sarry.isEmpty())
						bundle.putString("tilte", sarry.get(nIndex).newsTitle);
					intent.setClass(v.getContext(), NewsDetailVideoActivity.class);
					intent.putExtras(bundle);
					isContinue = false;
					startActivity(intent);
				}
			});
			pageViews.add(img);
		}
		adapter = new AdPageAdapter(pageViews);
	}

	/**
	 * Scales width and height separately, so the aspect ratio can change: 200x100 to 400x100
	 * scales by 2 and 1. The bitmap must be non-null with non-zero size.
	 */
	public static Drawable resizeImage(Bitmap bitmap, int w, int h) {
		Bitmap bitmapOrg = bitmap;
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

		return new BitmapDrawable(resizedBitmap);
	}

	private void drawPoint() {

		// Without a dot container or with no slides nothing happens, so old dots stay.
		if (mPointGroup == null || sarry.isEmpty())
			return;

		if (null != mPointGroup)
			mPointGroup.removeAllViews();
		imageViews = new ImageView[sarry.size()];
		for (int i = 0; i < sarry.size(); i++) {
			imageView = new ImageView(getActivity());
			imageView.setPadding(3, 3, 3, 3);

			// Each dot is 17x17 px with a 10 px right margin; only the first starts lit.
			LayoutParams params = new LayoutParams(17, 17);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(params.width, params.height);
			lp.setMargins(0, 0, 10, 0);
			imageView.setLayoutParams(lp);

			imageViews[i] = imageView;

			if (i == 0) {

				imageViews[i].setBackgroundResource(R.drawable.location_on);
			} else {

				imageViews[i].setBackgroundResource(R.drawable.location_off);
			}

			mPointGroup.addView(imageViews[i]);
		}
		// The container's id is set to the dot count.
		mPointGroup.setId(imageViews.length);
	}

	/**
	 * Parses slides like assembleNodes but only for id, type, title and slideshow picture; zhaopin
	 * has no code here and maps to 1. A missing key stops parsing and keeps earlier slides, and an
	 * item with neither picture key leaves newsThumb unset.
	 */
	void assembleRecommend(JSONObject jsonObject, ArrayList<SocirtyNewsChannel> socityNewsAarry) {
		try {
			JSONArray result = jsonObject.getJSONArray("result");
			if (result == null)
				return;
			for (int i = 0; i < result.length(); i++) {
				JSONObject item = (JSONObject) result.get(i);
				SocirtyNewsChannel snews = new SocirtyNewsChannel();
				snews.id = item.getLong("nid");
				String typrs = item.getString("node_type");
				if (typrs.equals("news"))
					snews.typeId = TYPE_NEWS;
				else if (typrs.equals("digtal_media"))
					snews.typeId = 2;
				else
					snews.typeId = TYPE_VIDEO;

				snews.newsTitle = item.getString("node_title");
				if (item.has("field_new_app_slideshow")) {
					snews.newsThumb = item.getString("field_new_app_slideshow");
				} else if (item.has("field_media_slideshow")) {
					snews.newsThumb = item.getString("field_media_slideshow");
				}
				socityNewsAarry.add(snews);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
