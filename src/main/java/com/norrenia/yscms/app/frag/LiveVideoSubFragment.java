/*
 * Shows a pull-to-refresh list of live channels loaded from the session's video-live service
 * through a file cache, and plays the chosen channel in one shared VideoPlayView. Tapping a row or
 * the play button leads to setVideoPlay, which attaches the player to the portrait container,
 * posts true on RxBus and starts the stream. RxBus events stop playback when they carry false or a
 * tab index other than 0. onPause kills the player, onStart attaches it again, and onResume
 * reloads data when nothing is loaded yet or no channel is chosen. The click handler, the data
 * callbacks and restartPlayer share the row index kept in defaultPlayCount.
 */
package com.norrenia.yscms.app.frag;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.rx.RxBus;
import com.norrenia.videoijkplayer.VideoPlayView;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.business.ClipFavorites;
import com.norrenia.yscms.app.business.DataFileCacheManager;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.business.LiveEntity;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements OnRefreshListener2 so that the list's pull-down and pull-up gestures call
 * onPullDownToRefresh and onPullUpToRefresh here.
 */
public class LiveVideoSubFragment extends  Fragment  implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Argument key that newInstance writes and onViewCreated reads back into mType.
	 */
	private static final String KEY_TYPE = "type";
	private static final String TAG = "LiveVideoSubFragment";
	View rootView;
	PullToRefreshListView mList;
	ListAdapter mAdapter;

	public  App mApp;
	private Context mContext;

	private CustomeProgressDialog mLoading;
	private boolean isResumeState;

	int mType = 0;

	private boolean mIsUseVlc = false;

	private View portraitLayout;
	private FrameLayout fullScreenLayout;

	private Activity act;

	private LiveEntity.LiveChannel playedChannel;
	/**
	 * Values of Message.what that myHander's callback dispatches on; any other value is ignored
	 * there.
	 */
	private final int NETWORK_BUSY = 12;
	private final int NO_LOGON = 17;
	private final int TOAST_MSG = 22;

	private final int UP_FAV_MSG = 27;

	/**
	 * Adapter index of the chosen row, with -1 meaning none; a tap sets it, setVideoPlay copies
	 * defaultPlayCount into it and killPlayer resets it.
	 */
	private int mSelectItem = -1;

	private int fragIndex = -1;
	private int fragdefault = 1;
	/**
	 * Last tab position received as an Integer on RxBus; positions other than defaultIndex stop
	 * playback.
	 */
	private int currentIndex = -1;
	private int defaultIndex = 0;

	/**
	 * Adapter index of the channel to play. It starts at 0, so after the first full load the first
	 * channel becomes playedChannel.
	 */
	private int defaultPlayCount = 0;
	private Subscription updateInfoScription;
	private Subscription videoStartSubscription;
	private Subscription videoFragSubscription;
	private String mThumb;
	private ViewGroup mAnchor;
	/**
	 * When true, onResume clears it and replays the row at defaultPlayCount through restartPlayer.
	 */
	private boolean isNeedRestartPlayer;
	/**
	 * Set true only when the player's prepare-start listener fires, and false by stopPlayBack and
	 * killPlayer; onResume shows the play button while it is false.
	 */
	private boolean isPlaying = false;

	private ImageView mPlayVideoBtn;

	/**
	 * Called from myHander on NO_LOGON; confirming the dialog opens the login screen for the
	 * current activity.
	 */
	public void checkLogonStatus() {

		UtilHelp.getConfirmDialog(getActivity(), "未登录，是否现在登录?",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						UtilHelp.goToLogin(getActivity());

					}
				}).show();

	}

	/**
	 * The type goes into the arguments rather than a field, so it survives when the system
	 * recreates the fragment.
	 */
	public static LiveVideoSubFragment newInstance(int type) {
		Bundle arg = new Bundle();
		arg.putInt(KEY_TYPE, type);
		LiveVideoSubFragment fragment = new LiveVideoSubFragment();
		fragment.setArguments(arg);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.live_listfragment_app, container,
				false);

		return rootView;

	}

	/**
	 * Detaches the player from any parent, such as the full-screen frame, before adding it at slot
	 * 0, because a view can have only one parent. If mAnchor is still null, only the layout
	 * visibility changes.
	 */
	public void addVideoPlayerToContainer(VideoPlayView videoPlayer) {
		if (mAnchor != null) {
			if (mAnchor.getChildAt(0) == null
					|| !(mAnchor.getChildAt(0) instanceof VideoPlayView)) {
				removeVideoPlayer();
				mAnchor.addView(videoPlayer, 0);
			}


		}
		portraitLayout.setVisibility(View.VISIBLE);
		fullScreenLayout.setVisibility(View.GONE);

	}

	/**
	 * Adds the player only when slot 0 is not already a VideoPlayView, detaching it from its old
	 * parent first. It then swaps which layout is visible.
	 */
	public void addVideoPlayerToFullScreenContainer(VideoPlayView videoPlayer) {
		if (fullScreenLayout != null) {

			if (!(fullScreenLayout.getChildAt(0) instanceof VideoPlayView)) {
				removeVideoPlayer();
				fullScreenLayout.addView(videoPlayer, 0);
			}

		}
		portraitLayout.setVisibility(View.GONE);
		fullScreenLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mApp = App.getInstance();
		// The adapter is made once per fragment instance, so a recreated view gets back the list
		// that was already loaded.
		if (mAdapter == null) {
			mAdapter = new ListAdapter(getActivity());
		}

		portraitLayout = view.findViewById(R.id.portrait_layout);
		fullScreenLayout = (FrameLayout) view
				.findViewById(R.id.full_screen_layout);

		mList = (PullToRefreshListView) view.findViewById(R.id.listLive);
		mList.setOnRefreshListener(this);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the first row of the list is the pull-to-refresh header
				mSelectItem=position-1;
				// getEntry returns null when the index is out of range. A tap on the header, at
				// position 0, gives -1, so nothing plays.
				LiveEntity.LiveChannel info=mAdapter.getEntry(mSelectItem);

				if(info!=null){
					playedChannel=info;
					mThumb = info.thumb;
					// Remembered so that reloads and restartPlayer pick the same row; set before
					// setVideoPlay, which highlights the row at defaultPlayCount.
					defaultPlayCount=mSelectItem;

					setVideoPlay(playedChannel);

					view.setSelected(true);
					mAdapter.notifyDataSetChanged();
				}

			}
		});
		mPlayVideoBtn = (ImageView) view
				.findViewById(R.id.video_play_btn);
		Bundle arg = getArguments();
		if (arg != null) {
			mType = arg.getInt(KEY_TYPE);
		}
		// Restoring the list marks the adapter as loaded, so the first-load branch in onResume
		// does not fetch again.
		if (null != savedInstanceState) {
			mAdapter.init(savedInstanceState);
		}
		mList.setAdapter(mAdapter);
		// InitCustomVideoView sets act, and getVideoPlyer cannot create the player before that.
		InitCustomVideoView();
		initAction();

	}

	private void initAction() {
		// A view made again for the same fragment (a tab switch) subscribes again; the earlier
		// subscriptions go first.
		if (updateInfoScription != null) {
			updateInfoScription.unsubscribe();
		}
		if (videoStartSubscription != null) {
			videoStartSubscription.unsubscribe();
		}
		if (videoFragSubscription != null) {
			videoFragSubscription.unsubscribe();
		}
		// Only the update-user-info action reloads the list, because favorite flags are computed
		// only while an account is set; other Intents on the bus are ignored.
		updateInfoScription = RxBus
				.getInstance()
				.toObserverable(Intent.class)
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Intent>() {

					@Override
					public void call(Intent intent) {

						if (intent != null && "com.norrenia.yingshancms.app.model.ActionMessage_UPDATE_USER_INFO_MESSAGE".equals(intent.getAction())) {
							getData(-1, true, false, true);
						}
					}
				});
		// Only false stops playback here. setVideoPlay itself posts true, so a start in one
		// fragment does nothing to the others that listen.
		videoStartSubscription = RxBus.getInstance().toObserverable(Boolean.class).subscribe(new Observer<Boolean>() {


			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(Boolean aBoolean) {

				if(!aBoolean){
					stopPlayBack();
				}
			}
		});
		// For example, posting 2 records it and stops playback, while posting 0 only records it.
		videoFragSubscription = RxBus.getInstance().toObserverable(Integer.class).subscribe(new Observer<Integer>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(Integer position) {

				currentIndex = position;
				if(position != defaultIndex){
					stopPlayBack();
				}
			}
		});
		// Replays playedChannel. If no channel is chosen yet, setVideoPlay only attaches the
		// player.
		mPlayVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				setVideoPlay(playedChannel);
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("TAG", "onAttach ----------");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("TAG", "onDetach ----------");
		removeVideoPlayer();
	}

	private VideoPlayView mVideoPlayer;

	/**
	 * The player of this screen, made on first use. act is set only in InitCustomVideoView, so
	 * this is null before onViewCreated.
	 */
	public VideoPlayView getVideoPlyer() {
		if(mVideoPlayer == null && act != null){
			mVideoPlayer = new VideoPlayView(act);
		}
		return mVideoPlayer;

	}
	/**
	 * Reads the activity's current orientation, so it needs act and works only after
	 * onViewCreated.
	 */
	public boolean isFullScreen(){

			return act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

	}
	/**
	 * Unlike killPlayer, this keeps the player attached and not released, so a later setVideoPlay
	 * can start it again in place.
	 */
	public void stopPlayBack(){
		Log.e(TAG,"stopPlayBack=====");

		if(getVideoPlyer() != null && getVideoPlyer().isPlay()){
			getVideoPlyer().stop();
		}
		mPlayVideoBtn.setVisibility(View.VISIBLE);
		isPlaying = false;

	}
	/**
	 * Runs on every pause. It stops, releases and detaches the player and clears the row
	 * highlight and the playing flag, so onResume shows the play button. onStart attaches the
	 * player again.
	 */
	public void killPlayer(){
		Log.e(TAG,"stopPlayBack=====");

		if(getVideoPlyer() != null && getVideoPlyer().isPlay()){
			getVideoPlyer().stop();
		}
		getVideoPlyer().release();
		removeVideoPlayer();
		mSelectItem=-1;
		isPlaying = false;
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds a web-page share from the channel's name, thumbnail path, url and content, then hands
	 * it to ThirdPartManager.Forward.
	 */
	public void shareLInk(LiveEntity.LiveChannel chnanle) {
		ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();

		info.title = chnanle.channelName;
		info.type = ThirdPartManager.Url_Type.WebPage;
		info.thumb =UtilHelp.getImagePath(chnanle.thumb);
		info.url = chnanle.url;
		info.disc = chnanle.content;
		ThirdPartManager.getInstance().Forward(getActivity(), info);

	}
	/**
	 * The player is attached first so that it has a parent whenever it is started. With a null
	 * item, only the attach happens.
	 */
	private void setVideoPlay(LiveEntity.LiveChannel item) {
		addVideoPlayerToContainer(getVideoPlyer());
		if(item != null){

			playedChannel = item;
			mThumb = item.thumb;
			RxBus.getInstance().post(true);
			getVideoPlyer().start(item.url);
			// On any player error, the stream of playedChannel is started again if it has a url;
			// returning true reports the error as handled.
			getVideoPlyer().setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
					if(playedChannel != null && !TextUtils.isEmpty(playedChannel.url)){
						getVideoPlyer().start(playedChannel.url);
					}

					return true;
				}
			});
			// The play button stays visible until the player reports that it has prepared and
			// started.
			getVideoPlyer().setmPrepraStartListener(new VideoPlayView.PrepraStartListener() {
				@Override
				public void completion(IMediaPlayer mp) {
					mPlayVideoBtn.setVisibility(View.GONE);
					isPlaying = true;
				}
			});
			mSelectItem=defaultPlayCount;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works from whichever parent holds the player, so it serves both the portrait and the
	 * full-screen containers.
	 */
	private void removeVideoPlayer() {
		if (getVideoPlyer() != null) {
			ViewGroup view = (ViewGroup) getVideoPlyer().getParent();
			if (view != null) {
				view.removeView(getVideoPlyer());
			}
		}
	}

	/**
	 * Starts the item only when nothing is playing and it differs by channelID from the current
	 * channel. For example, passing channel 5 again while 5 is chosen does not restart it.
	 */
	public void setDefaultVideoUrl(LiveEntity.LiveChannel item) {
		if(item != null && !isPlayingVideo()  && (playedChannel == null || playedChannel.channelID != item.channelID)){
			setVideoPlay(item);
		}

	}



	/**
	 * The video container is looked up in the activity's layout, not in this fragment's view.
	 */
	private void InitCustomVideoView() {
		act = getActivity();
		mContext = getContext();


		mAnchor = (ViewGroup) act.findViewById(R.id.videoSurfaceContainer);
		resetVideoContainerHeight();
		mAnchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	}

	/**
	 * Sets the container height to three quarters of the screen width, a 4:3 frame; for example, a
	 * screen 1080 px wide gives 810. LinearLayout params are created only when the container has
	 * none.
	 */
	private void resetVideoContainerHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		float fheight = displaymetrics.widthPixels * 0.75f;
		int mHeight = (int) fheight;
		ViewGroup.LayoutParams params = mAnchor.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
		} else {
			params.height = mHeight;
		}

		mAnchor.setLayoutParams(params);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mAdapter != null) {
			mAdapter.saveInstanceState(outState);
		}


	}

	@Override
	public void onResume() {
		super.onResume();
		isResumeState = true;
		Log.e("TAG", "onResume -----");
		// A first load runs when the adapter holds no data; a further reload runs while no channel
		// has been chosen.
		if (mAdapter != null && !mAdapter.isInited()) {
			Log.v("debug", "first load data");
			getData(-1, true, false, true);
		}
		if(playedChannel == null) {
			getData(-1, true, false, true);
		}
		if(!isPlaying){
			mPlayVideoBtn.setVisibility(View.VISIBLE);
		}

		if (isNeedRestartPlayer) {
			isNeedRestartPlayer=false;
			restartPlayer();
		}

	}
	/**
	 * Plays the row at defaultPlayCount; the method returns without doing anything when there is
	 * no data or the index is outside the list.
	 */
	public  void  restartPlayer(){
		if(mAdapter == null || mAdapter.getData() == null || defaultPlayCount >= mAdapter.getData().size() || defaultPlayCount < 0){
			return;
		}

			setVideoPlay(mAdapter.getData().get(defaultPlayCount));


	}


	@Override
	public void onPause() {
		super.onPause();
		// The player is killed on each pause, so playback never goes on while the screen is in the
		// background.
		killPlayer();
		isResumeState = false;
	}



	@Override
	public void onStart() {
		super.onStart();
		// Attaches the player again after killPlayer or onStop has detached it.
		addVideoPlayerToContainer(getVideoPlyer());
	}

	@Override
	public void onStop() {
		super.onStop();
		removeVideoPlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The three bus subscriptions are ended here so that events cannot reach a destroyed
		// fragment.
		if (updateInfoScription != null) {
			updateInfoScription.unsubscribe();
		}
		if (videoStartSubscription != null) {
			videoStartSubscription.unsubscribe();
		}
		if (videoFragSubscription != null) {
			videoFragSubscription.unsubscribe();
		}
		if (getVideoPlyer() != null) {
			getVideoPlyer().onDestroy();
		}
	}

	private boolean isPlayingVideo() {

		return getVideoPlyer().isPlay();
	}


	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// A pull-down asks for the whole list again from the start, with -1 as baseId.
		getData(-1, true, false, true);
	}

	/**
	 * When no activity is attached, the callback returns at once, because every branch needs one
	 * for a dialog or a toast.
	 */
	public Handler myHander = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (getActivity() == null) {
				return false;
			}

			if (msg.what == NETWORK_BUSY) {
				UtilHelp.getConfirmDialog(getActivity(), "网络繁忙，是否重新加载数据....?",
						new DialogInterface.OnClickListener() {


							public void onClick(DialogInterface dialog,
												int which) {
								// Resetting the loaded flag makes the onResume call below take the
								// first-load branch and fetch again.
								mAdapter.SetInitStatus(false);
								onResume();

							}

						}).show();
			}

			else if (msg.what == NO_LOGON) {

				checkLogonStatus();
			}

			else if (msg.what == TOAST_MSG) {
				// TOAST_MSG expects its text in msg.obj.
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}

			else if (msg.what == UP_FAV_MSG) {
				getData(-1, true, false, true);

			}

			return false;

		}
	});

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The minimum id is the channelID of the last row, or -1 when the list is empty.
		long baseId = mAdapter.getMinId();
		getData(baseId, true, false, true);
	}

	/**
	 * The cache id and file name are computed once, when the field is set, so the account current
	 * at that moment is part of the id. jsonToBean turns each response into channels through
	 * assembleNodes.
	 */
	private DataFileCacheManager<ArrayList<LiveEntity.LiveChannel>> dataRequest=new DataFileCacheManager<ArrayList<LiveEntity.LiveChannel>>(App.getInstance().getApplicationContext(), getFileId(), getFileName())  {


		@Override
		public ArrayList<LiveEntity.LiveChannel> jsonToBean(JSONObject json) {
			ArrayList<LiveEntity.LiveChannel> list=new ArrayList<LiveEntity.LiveChannel>();
			assembleNodes(json,list);
			return list;
		}
	};

	/**
	 * Requests the live-channel service with the current token; bAddTail tells the cache whether
	 * the result is appended to the list or replaces it.
	 */
	private  void  getData(long baseId, boolean bNext, boolean bAddTail, boolean showProcessBar) {

		String url = App.getInstance().getmSession().makeUrl("services/video-live.json");

		DataRequest.HttpParams httpParams = new DataRequest.HttpParamsBuilder().setUrl(url).setToken(App.getInstance().getCurrentToken()).build();

		dataRequest.getData(httpParams,bAddTail).setCallback(new DataRequest.DataCallback<ArrayList<LiveEntity.LiveChannel>>() {
			@Override
			public void onSuccess(boolean isAppend, ArrayList<LiveEntity.LiveChannel> liveChannelsAarry) {
				if (liveChannelsAarry != null){
					if(App.getInstance().getCurrentAccount() != null){
						// While an account is set, each channel's favorite flag is looked up on
						// the io scheduler, then the whole list is collected and delivered on the
						// main thread.
						Observable.from(liveChannelsAarry).subscribeOn(Schedulers.io()).map(new Func1<LiveEntity.LiveChannel, LiveEntity.LiveChannel>() {
							@Override
							public LiveEntity.LiveChannel call(LiveEntity.LiveChannel topicalEntry) {
								boolean flag=	ClipFavorites.isFavorited((int)topicalEntry.channelID);
								topicalEntry.setIsFavorty(flag);
								return topicalEntry;
							}
						}).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<LiveEntity.LiveChannel>>() {
							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {
								e.printStackTrace();
								if (mLoading != null && mLoading.isShowing()) {
									mLoading.dismiss();
								}
								mList.onRefreshComplete();
							}

							@Override
							public void onNext(List<LiveEntity.LiveChannel> data) {
								if (mLoading != null && mLoading.isShowing()) {
									mLoading.dismiss();
								}
								mAdapter.update((ArrayList<LiveEntity.LiveChannel>) data, isAppend);

								// After a full reload, playedChannel becomes the row at
								// defaultPlayCount. For example, with defaultPlayCount 0 and three
								// channels it is the first one; an index out of range leaves it
								// unchanged.
								if(!isAppend && data != null){
									if( defaultPlayCount >= 0 && defaultPlayCount < data.size()){
										playedChannel = data.get(defaultPlayCount);
									}
								}
								mList.onRefreshComplete();
							}
						});
					}else {
						// With no account set, favorite flags are left unset and the list is shown
						// at once, on the thread that ran this callback.
						mAdapter.update(liveChannelsAarry, isAppend);

						if(!isAppend && liveChannelsAarry != null){
							if( defaultPlayCount >= 0 && defaultPlayCount < liveChannelsAarry.size()){
								playedChannel = liveChannelsAarry.get(defaultPlayCount);
							}
						}
						mList.onRefreshComplete();

					}

				}
			}

			@Override
			public void onFail(ApiException e) {
				Log.e(TAG, "getData fail");
				e.printStackTrace();

				if (mLoading != null && mLoading.isShowing()) {
					mLoading.dismiss();
				}
				mList.onRefreshComplete();
			}
		});

	}


	/**
	 * Each account gets its own cache id. For example, account id 42 gives
	 * live_video_info_default42, and no account gives the bare default.
	 */
	private  String getFileId() {

		String defaultId="live_video_info_default";
		if(App.getInstance().getCurrentAccount() != null){
			defaultId=defaultId+App.getInstance().getCurrentAccount().id;
		}
		return defaultId;
	}

	private String getFileName() {
		return "LiveVideo"+"dddd"+"SubFragmentw";
	}



	/**
	 * Reads the "result" array; nid and node_title must be present, while the other fields fall
	 * back to an empty string. Any exception ends the loop but keeps the channels added so far, so
	 * if the third item has no nid, the list holds the first two.
	 */
	void assembleNodes(JSONObject jsonObject, ArrayList<LiveEntity.LiveChannel> liveChannelsAarry) {

		try {

			JSONArray result = jsonObject.getJSONArray("result");
			if (result != null) {
				for (int i = 0; i < result.length(); i++) {
					JSONObject item = (JSONObject) result.get(i);
					LiveEntity.LiveChannel channel = new LiveEntity.LiveChannel();
					channel.channelID = item.getInt("nid");
					channel.channelName = item.getString("node_title");
					channel.thumb = item.optString("field_live_thumb");
					channel.content = item.optString("field_live_inrto");
					channel.url = item.optString("field_live_tv_app");
					liveChannelsAarry.add(channel);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	protected static class ViewHolder {
		public ImageView thumbnailImageView;
		public TextView titleTextView;
		public TextView contentTextView;

		public ImageView shareImageView;
		public ImageView favoriteImageView;

		public LiveEntity.LiveChannel item;

		public int pos;
		public View stateTextView;
	}



	/**
	 * Holds the channel list for the ListView; mbInit records whether data has been loaded or
	 * restored, and onResume checks it.
	 */
	protected class ListAdapter extends BaseAdapter {

		private final String STATE_LIST = "ListAdapter.mlist";

		private LayoutInflater mLayoutInflater = null;
		private ArrayList<LiveEntity.LiveChannel> mList = new ArrayList<LiveEntity.LiveChannel>();
		boolean mbInit = false;

		public ListAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			mbInit = false;
		}
		public  void  SetInitStatus(boolean flag){

			mbInit=flag;
		}
		/**
		 * A bundle with no saved list leaves both the data and the loaded flag as they are.
		 */
		public void init(Bundle savedInstanceState) {
			ArrayList<LiveEntity.LiveChannel> sList = savedInstanceState
					.getParcelableArrayList(STATE_LIST);
			if (null != sList) {
				mList = sList;
				notifyDataSetChanged();
				mbInit = true;
			}
		}

		public void saveInstanceState(Bundle outState) {
			outState.putParcelableArrayList(STATE_LIST, mList);
		}

		public boolean isInited() {
			return mbInit;
		}

		public long getMinId() {
			return mList.isEmpty() ? -1 : mList.get(mList.size() - 1).channelID;
		}

		public long getMaxId() {
			return mList.isEmpty() ? -1 : mList.get(0).channelID;
		}

		/**
		 * Appends when bAddTail is set, otherwise replaces; a replacement keeps the caller's list
		 * object itself, not a copy of it.
		 */
		public void update(ArrayList<LiveEntity.LiveChannel> data,boolean bAddTail) {

			if (bAddTail) {
				mList.addAll(data);
			} else {
				mList = data;
			}
			mbInit = true;

			notifyDataSetChanged();
		}

		/**
		 * Returns null for any index outside the list, so callers can pass -1 safely.
		 */
		public LiveEntity.LiveChannel getEntry(int pos) {
			return mList != null && pos >= 0 && pos < mList.size() ? mList.get(pos) : null;
		}

		public ArrayList<LiveEntity.LiveChannel> getData() {
			
			return mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mList.get(position).channelID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (null == convertView) {

				// Inflates through the fragment's context, which InitCustomVideoView sets.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.live_list_item_app, parent, false);
			}

			ImageView favortyBtn=(ImageView)convertView.findViewById(R.id.item_favirty);
			ImageView shareImageView=(ImageView)convertView.findViewById(R.id.item_share);
			LiveEntity.LiveChannel channel=getEntry(position);
			if(channel != null){
				((TextView) convertView.findViewById(R.id.titleTextView)).setText(channel.channelName);
				((TextView) convertView.findViewById(R.id.contentTextView)).setText(channel.content);
				UtilHelp.LoadImageFormUrl((ImageView) convertView.findViewById(R.id.thumbnailImageView), UtilHelp.getImagePath(channel.thumb), null);
				// The tag carries the channel id for the click handler, and -1 marks a row without
				// a channel, which the click ignores.
				favortyBtn.setTag(mList.get(position).channelID);
				if(channel.isFavorty != null && channel.isFavorty){
					favortyBtn.setImageResource(R.drawable.live_favroty_selected);
				}else{

					favortyBtn.setImageResource(R.drawable.live_favroty_normal);
				}

			}else{
				favortyBtn.setTag(-1);
			}
			favortyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					final long  channelId=(Long)view.getTag();
					if(channelId != -1){
						// ClipFavorites.FavriteClip runs on a new thread, and it receives myHander
						// and the tapped button.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ClipFavorites.FavriteClip(getActivity(), myHander, channelId, (ImageView)view, ClipFavorites.EnumClip.CLIP_LIVE);
							}
						}).start();



					}
				}
			});

			// The tag is the row's channel, or null when there is none; the click shares only when
			// a channel is present.
			shareImageView.setTag(channel);
			shareImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LiveEntity.LiveChannel chanel=(LiveEntity.LiveChannel)view.getTag();
					if(chanel != null){
						shareLInk(chanel);
					}
				}
			});

			return convertView;
		}

	}
}
