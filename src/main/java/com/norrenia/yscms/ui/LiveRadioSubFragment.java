/*
 * Shows a pull-to-refresh list of live radio channels and controls their playback. getData fetches
 * the channel JSON through a DataFileCacheManager, parses it with assembleNodes, and hands the
 * list to ListAdapter.update; setDefaultVideoUrl then makes the channel at defaultPlayCount the
 * one the play button uses. Row clicks and the play button call playChannel, which starts
 * RadioMagrService with the channel URL, while stopPlayBack sends a pause broadcast. A
 * DataReceiver registered between onStart and onStop switches isPlaying and the play/pause icon
 * when the service reports, and an RxBus subscription stops playback on a broadcast-type event.
 * The SeekBar sets the music stream volume, and the volume button mutes it.
 */
package com.norrenia.yscms.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.rx.RxBus;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.business.AudioPlayMgr;
import com.norrenia.yscms.app.business.ClipFavorites;
import com.norrenia.yscms.app.business.DataFileCacheManager;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.app.business.RadioMagrService;
import com.norrenia.yscms.app.frag.ColumnTYPE;
import com.norrenia.yscms.business.LiveEntity;
import com.norrenia.yscms.app.util.ColumnData;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;

public class LiveRadioSubFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String KEY_TYPE = "type";

	private final String mTag = LiveRadioSubFragment.class.getSimpleName();
	private boolean isNeedStartPlay;
	private boolean USEDB = true;
	/**
	 * Message codes that mHandler handles: NO_LOGON, TOAST_MSG and NETWORK_BUSY.
	 */
	private final int NO_LOGON = 17;
	private final int TOAST_MSG = 22;
	int mType = 0;
	private final int NETWORK_BUSY = 12;

	private int mCurrentBufferPercentage = 0;


	AudioManager mAudioManager;
	private ImageView mVoluneBtn;
	private int mMaxVolume;
	private TextView mHZView;

	ListAdapter mAdapter;
	PullToRefreshListView mList;
	
	private SeekBar mProgress;
	private Thread mProgressThread;
	private Subscription videoSubscription;
	private Subscription videoFragSubscription;
	ImageView playButton;
	/**
	 * Adapter index of the highlighted row, or -1 for none; stopPlayBack and updatePausePlay reset
	 * it to -1.
	 */
	private int mSelectItem=-1;
	/**
	 * Channel that the play button plays. setDefaultVideoUrl, row clicks and playChannel set it,
	 * and the RxBus stop event clears it.
	 */
	private LiveEntity.LiveChannel playingChannel;
	/**
	 * Index into each freshly loaded list whose channel becomes playingChannel; 0 picks the first
	 * row.
	 */
	private int defaultPlayCount=0;
	private int defaultIndex=0;
	private boolean isPlaying=false;

	private CustomeProgressDialog dataLoading;

	/**
	 * The type goes into the arguments Bundle, and onViewCreated reads it back into mType.
	 */
	public static LiveRadioSubFragment newInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TYPE, type);
		LiveRadioSubFragment frag = new LiveRadioSubFragment();
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * The cache key comes from getFileId when the fragment is built, so the account signed in at
	 * that moment decides which cache file is used.
	 */
	public LiveRadioSubFragment() {
		
		dataRequest = new DataFileCacheManager<ArrayList<LiveEntity.LiveChannel>>(App.getInstance()
				.getApplicationContext(), getFileId(), getFileName()) {
			@Override
			public ArrayList<LiveEntity.LiveChannel> jsonToBean(JSONObject json) {
				ArrayList<LiveEntity.LiveChannel> list = new ArrayList<>();
				assembleNodes(json, list);
				return list;
			}
		};

	}

	/**
	 * Drops any message that arrives while the fragment has no activity. The NETWORK_BUSY dialog
	 * calls onResume again, which reloads only if the adapter has no data yet.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (getActivity() != null) {
				if (msg.what == NETWORK_BUSY) {
					UtilHelp.getConfirmDialog(getActivity(), "网络繁忙，是否重新加载数据....?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onResume();
						}
					}).show();
				} else if (msg.what == NO_LOGON) {// 重新登录
					UtilHelp.checkLogonStatus(getActivity());
				} else if (msg.what == TOAST_MSG) {
					Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	});

	/**
	 * Row views cached per list row, plus the channel and position bound to that row; the favorite
	 * and share handlers read item from the row's tag.
	 */
	protected static class ViewHolder {
		public TextView frequencyTextView;
		public TextView titleTextView;
		public TextView contentTextView;
		public ImageView favoriteImageView;
		public ImageView shareImageView;
		public int pos;
		public LiveEntity.LiveChannel item;

	}

	/**
	 * Holds the channel list. mbInit marks that data has been loaded or restored, and onResume
	 * uses it to skip a reload.
	 */
	protected class ListAdapter extends BaseAdapter implements View.OnClickListener {
		private final String STATE_LIST = "ListAdapter.mlist";

		private LayoutInflater mLayoutInflater = null;

		private ArrayList<LiveEntity.LiveChannel> mList = new ArrayList<LiveEntity.LiveChannel>();

		boolean mbInit = false;

		public ListAdapter(Context context) {
			super();
			mLayoutInflater = LayoutInflater.from(context);
			mbInit = false;
		}

		public void SetInitStatus(boolean flag) {
			mbInit = flag;
		}

		/**
		 * Restores the list that saveInstanceState wrote; if the key is absent, the adapter stays
		 * uninitialized and onResume fetches again.
		 */
		public void init(Bundle savedInstanceState) {
			ArrayList<LiveEntity.LiveChannel> sList = savedInstanceState.getParcelableArrayList(STATE_LIST);
			if (sList != null) {
				mList = sList;
				this.notifyDataSetChanged();
				mbInit = true;
			}
		}

		public void saveInstanceState(Bundle outState) {
			outState.putParcelableArrayList(STATE_LIST, mList);

		}

		public boolean isInited() {
			return mbInit;
		}

		/**
		 * Returns the channelID of the last row, or -1 when the list is empty; pull-up passes it
		 * as the base id.
		 */
		public long getMinId() {
			return this.mList.isEmpty() ? -1 : mList.get(mList.size() - 1).channelID;
		}

		public long getMaxId() {
			return this.mList.isEmpty() ? -1 : mList.get(0).channelID;
		}

		/**
		 * With bAddTail the rows are appended; otherwise the caller's list replaces the current
		 * one by reference.
		 */
		public void update(ArrayList<LiveEntity.LiveChannel> data, boolean bAddTail) {
			if (bAddTail)
				mList.addAll(data);
			else
				mList = data;
			mbInit = true;
			this.notifyDataSetChanged();
		}

		public ArrayList<LiveEntity.LiveChannel> getData() {
			return mList;
		}
		
		/**
		 * Returns null for positions at or past the end of the list.
		 */
		public LiveEntity.LiveChannel getEntryByPos(int pos){
			if(pos >= mList.size())
				return null;
			return mList.get(pos);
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.audio_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
				viewHolder.favoriteImageView = (ImageView) convertView.findViewById(R.id.Favorites);
				viewHolder.favoriteImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clicked icon's grandparent is the row view that carries the
						// ViewHolder tag, so this depends on how audio_list_item nests its views.
						View row = (View) v.getParent().getParent();
						final ViewHolder viewHolder = (ViewHolder) row.getTag();
						// Marks the favorite on a new thread, off the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ClipFavorites.FavriteClip(getActivity(), mHandler, (int)viewHolder.item.channelID,
										viewHolder.favoriteImageView, ClipFavorites.EnumClip.CLIP_RADIO);
							}
						}).start();

					}
				});
				viewHolder.shareImageView = (ImageView) convertView.findViewById(R.id.Forward);
				viewHolder.shareImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shares the row's channel name, intro text and stream URL as a web page.
						View row = (View) v.getParent().getParent();
						final ViewHolder viewHolder = (ViewHolder) row.getTag();
						ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
						info.title = viewHolder.item.channelName;
						info.disc = viewHolder.item.content;
						info.url = viewHolder.item.url;
						info.type = ThirdPartManager.Url_Type.WebPage;
						ThirdPartManager.getInstance().Forward(getActivity(), info);
					}
				});
				viewHolder.item = mList.get(position);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rebound on every call, because a recycled view still holds the channel of the row it
			// showed before.
			viewHolder.item = mList.get(position);
			viewHolder.pos = position;
			viewHolder.titleTextView.setText(viewHolder.item.channelName);
			viewHolder.contentTextView.setText(viewHolder.item.content);
			// 模拟设置频率
			if (position == 0) {
				viewHolder.item.frequency = "104.5MHz";
			} else {
				viewHolder.item.frequency = "100.6MHz";
			}

			if (position == mSelectItem) {
				convertView.setBackgroundResource(android.R.color.holo_blue_light);
			} else {
				convertView.setBackgroundResource(android.R.color.white);
			}
			return convertView;
		}

		@Override
		public void onClick(View view) {
		}

		public void onFinished(JSONObject json, boolean bAppend) {
			if (json == null)
				return;
			ArrayList<LiveEntity.LiveChannel> liveChannelsAarry = new ArrayList<LiveEntity.LiveChannel>();
			assembleNodes(json, liveChannelsAarry);
			this.update(liveChannelsAarry, bAppend);
			
			//默认播放URL设置
			if (defaultPlayCount >= 0 && defaultPlayCount <liveChannelsAarry.size()) {
				setDefaultVideoUrl(liveChannelsAarry.get(defaultPlayCount));
			}
		}
	}

	/**
	 * Copies the current music volume into the seek bar; it needs initView to have run first.
	 */
	public void SyncVolumeProgress() {
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mProgress.setProgress(currentVol);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Registered here and unregistered in onStop, so service reports change the play state only
	 * while the fragment is started.
	 */
	@Override
	public void onStart() {
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norrenia.core.common.radio.msg");
		filter.addAction("com.norrenia.lscms.radio.RADIO_ERROR ");
		getActivity().registerReceiver(dataReceiver, filter);
		super.onStart();
	}

	@Override
	public void onStop() {
		getActivity().unregisterReceiver(dataReceiver);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		USEDB = true;
		return inflater.inflate(R.layout.live_radio, container, false);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(mAdapter==null)
			mAdapter = new ListAdapter(getActivity());

		// The adapter is created only once, so a recreated view keeps the loaded rows.
		mList = (PullToRefreshListView) view.findViewById(R.id.listAudio);
		mList.setOnRefreshListener(this);
		mHZView = (TextView) view.findViewById(R.id.HZ_TextView);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
				final ViewHolder viewHolder = (ViewHolder) view.getTag();
				LiveEntity.LiveChannel info = viewHolder.item;
				mCurrentBufferPercentage = 0;
				// The pull-to-refresh list puts a header at position 0, so list position 1 is
				// adapter row 0; tapping the first channel gives i = 1 and mSelectItem = 0.
				mSelectItem = i-1;

				view.setSelected(true);
				mAdapter.notifyDataSetChanged();
				playChannel(info);// 调用播放controller
			}
		});
		mVoluneBtn = (ImageView) view.findViewById(R.id.volune_btn);
		mVoluneBtn.setOnClickListener(listener);
		Bundle args = getArguments();
		if (args != null)
			mType = args.getInt(KEY_TYPE);
		// The saved rows are restored before setAdapter, so the list draws them at once and
		// onResume skips the fetch.
		if (savedInstanceState != null)
			mAdapter.init(savedInstanceState);
		mList.setAdapter(mAdapter);
		initView(view);
		initAction();
	}

	private void initAction() {
		// A recreated view subscribes again; the earlier view's subscription ends first.
		if (videoSubscription != null) {
			videoSubscription.unsubscribe();
		}
		// Listens for ColumnData events on the app-wide RxBus; onDestroy ends the subscription.
		videoSubscription = RxBus.getInstance().toObserverable(ColumnData.class)
				.subscribe(new Observer<ColumnData>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(ColumnData mdata) {
						boolean isStop = false;
						// Only a BROCAST_MSG_TYPE event whose Integer parameter is 0 stops playback;
						// every other event is ignored.
						if (mdata.getType() == ColumnTYPE.BROCAST_MSG_TYPE) {
							isStop = ((Integer)mdata.getParams()).intValue() == 0;
						}
						if (isStop) {
							playingChannel = null;
							releasePlayBack();
						}
					}
				});

	}

	/**
	 * Playback is paused whenever the fragment leaves the foreground.
	 */
	@Override
	public void onPause() {
		Log.e("TAG", "Radio onPause---");
		super.onPause();
		isResume=false;
		stopPlayBack();
	}

	/**
	 * Records the channel, shows its frequency and asks RadioMagrService to play its URL.
	 * isPlaying stays false until the service broadcasts its message.
	 */
	private void playChannel(LiveEntity.LiveChannel info) {
		playingChannel = info;
		setHZText(info.frequency);
		Intent intent = new Intent(getActivity(), RadioMagrService.class);
		intent.setAction("com.norrenia.lscms.radio.PLAY_ACTION");
		intent.putExtra("url", info.url);
		getActivity().startService(intent);
	}

	/**
	 * Sends the pause broadcast, marks the state as stopped, resets the button and bar through
	 * updatePausePlay, and clears the row highlight.
	 */
	public void stopPlayBack() {
		Intent intent = new Intent();
		intent.setAction("com.norrenia.lscms.radio.PAUSE_ACTION");
		getActivity().sendBroadcast(intent);
		isPlaying = false;
		updatePausePlay();
		mSelectItem = -1;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A null or empty frequency falls back to 104.5MHz. Nothing is shown before the view exists.
	 */
	private void setHZText(String hz) {
		if(mHZView != null){
			if(hz == null || hz.equals("")){
				hz = "104.5MHz";
			}
			mHZView.setText(hz);
		}
	}

	
	/**
	 * Stops playback first, then releases the player held by AudioPlayMgr.
	 */
	public void releasePlayBack() {
		stopPlayBack();
		AudioPlayMgr.getInstance().release();
	}
	ButtonClickListener listener;
	/**
	 * The seek bar range is 0 to the maximum music volume, so a progress value is a volume index.
	 */
	public void initView(View view) {
		listener=new ButtonClickListener();
		playButton = (ImageView) view.findViewById(R.id.audio_play);
		playButton.setOnClickListener(listener);
		if (mVoluneBtn != null) {
			mVoluneBtn.setOnClickListener(listener);
		}
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mProgress = (SeekBar) view.findViewById(R.id.radio_seek_bar);
		if (mProgress != null) {
			mProgress.setOnSeekBarChangeListener(mSeekListener);
			mProgress.setMax(mMaxVolume);
		}
	}

	/** Pauses the radio service's player; with no radio played yet there is none to pause. */
	public void pause() {
		if (AudioPlayMgr.getInstance().getPlayer() != null) {
			AudioPlayMgr.getInstance().getPlayer().pause();
		}
	}

	/** Whether the radio service's player is playing. */
	public boolean isPlaying() {
		return AudioPlayMgr.getInstance().isPlaying();
	}

	MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
		}
	};

	private boolean mDragging;
	/**
	 * Only drags by the user change the volume, and only once a player exists; setProgress calls
	 * from code move the bar without touching the stream volume.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Pending SHOW_PROGRESS messages are removed while the thumb is held and queued again
			// on release.
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (AudioPlayMgr.getInstance().getPlayer() == null || !fromuser) {
				return;
			}

			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			updatePausePlay();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	/**
	 * Moves the bar to a fixed level unless the user is dragging; the stream volume stays
	 * unchanged.
	 */
	private void setProgress() {
		if (!mDragging && mProgress != null) {
			mProgress.setProgress(7);
		}
	}
	
	private void setProgress(int progress) {
		if (AudioPlayMgr.getInstance().getPlayer() == null) {
			return;
		}
		if (!mDragging && mProgress != null) {
			
			mProgress.setProgress(progress);
		}
	}

	/**
	 * Ends both RxBus subscriptions, so events stop reaching a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (videoSubscription != null) {
			videoSubscription.unsubscribe();
		}

		if (videoFragSubscription != null) {
			videoFragSubscription.unsubscribe();
		}

	}

	private static final int SHOW_PROGRESS = 2;

	/**
	 * While playing, only the pause icon is set. When stopped, the bar goes to 0, the play icon is
	 * shown and the highlight is cleared.
	 */
	public void updatePausePlay() {
		if (isPlaying) {
			playButton.setImageResource(R.drawable.radio_pause);
		} else {
			if(mProgress!=null)mProgress.setProgress(0);
			playButton.setImageResource(R.drawable.radio_play);
			mSelectItem = -1;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mAdapter != null)
			mAdapter.saveInstanceState(outState);
	}

	private boolean isResume;

	/**
	 * Fetches only when the adapter has neither loaded nor restored data, so returning to a filled
	 * list keeps it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		if (mAdapter != null && !mAdapter.isInited())
			getData(-1, true, false, true);
	}

	public void startPlay() {
		isNeedStartPlay = true;

	}
	/**
	 * Plays the channel at defaultPlayCount, but only when that index lies inside the loaded list.
	 */
	private void replay() {
		boolean canPlay = false;

		if (mAdapter != null && mAdapter.getData() != null && defaultPlayCount >= 0
				&& defaultPlayCount < mAdapter.getData().size()) {
			canPlay = true;
		}

		if (canPlay) {
			playChannel(mAdapter.getData().get(defaultPlayCount));

		}
	}

	/**
	 * Pull-down reloads the whole list with a progress dialog.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(-1, true, false, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		long baseId = mAdapter.getMinId();
		getData(baseId, true, false, true);
	}

	@TargetApi(19)
	public int getAudioSessionId() {
		return 0;
	}

	/**
	 * Any exception from a button action is logged, not thrown.
	 */
	private final class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				switch (view.getId()) {
				case R.id.audio_play:
					// The toggle reads AudioPlayMgr's player state rather than the isPlaying
					// field.
					if (AudioPlayMgr.getInstance().isPlaying()) {
						preIndex=mSelectItem;//记录停止播放之前的选中项
						stopPlayBack();
					} else {
						// With nothing selected, the row selected before the last stop is taken again,
						// or else the first row.
						if(mSelectItem==-1){
							mSelectItem=preIndex==-1?0:preIndex;
						}
						// An existing playingChannel is kept. After a load with defaultPlayCount 0
						// it is row 0, so the first press plays the first channel even when the
						// highlight points elsewhere.
						if(playingChannel==null){
							playingChannel = mAdapter.getEntryByPos(mSelectItem);
						}
						playChannel(playingChannel);
					}
					break;
				case R.id.volune_btn:// 静音开关
					// The first press sets the bar and the music volume to 0. The next press only
					// moves the bar to setProgress's level, because onProgressChanged ignores
					// changes made from code.
					if(isHasVolune){
						isHasVolune=false;
						mProgress.setProgress(0);
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0, 0);
					}else{
						isHasVolune=true;
						setProgress();
					}
					break;
				}
				
			} catch (Exception e) {
				Log.e(mTag, e.toString());
			}
		}
	}
	
	/**
	 * Row selected before the last stop from the play button, or -1 if there is none.
	 */
	int preIndex=-1;
	private boolean isHasVolune=true;

	/**
	 * Reads the "result" array. Each item's nid, node_title and field_live_audio_app are required,
	 * and field_live_inrto falls back to an empty string. A missing key stops the loop, keeps the
	 * rows already added and prints the stack trace.
	 */
	void assembleNodes(JSONObject jsonObject, ArrayList<LiveEntity.LiveChannel> liveChannelsAarry)

	{

		try

		{
			JSONArray result = jsonObject.getJSONArray("result");
			if (result == null)

				return;
			for (int i = 0; i < result.length(); i++) {
				JSONObject item = (JSONObject) result.get(i);
				LiveEntity.LiveChannel channel = new LiveEntity.LiveChannel();
				channel.channelID = item.getInt("nid");
				channel.channelName = item.getString("node_title");
				channel.content = item.optString("field_live_inrto");
				channel.url = item.getString("field_live_audio_app");
				liveChannelsAarry.add(channel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DataFileCacheManager<ArrayList<LiveEntity.LiveChannel>> dataRequest;

	/**
	 * The cache key ends with the signed-in account's id, so accounts keep separate caches;
	 * account id 5 gives "live_radio_info_default5", and no account gives the bare prefix.
	 */
	private String getFileId() {
		String id = "live_radio_info_default";
		if (App.getInstance().getCurrentAccount() != null) {
			id = id + App.getInstance().getCurrentAccount().id;
		}
		return id;
	}

	private String getFileName() {
		return "com.dfsxc.megngzicms.app.frag.LiveRadioSubFragment";
	}

	/**
	 * Requests services/audio_live.json with the current token through the cache manager, which
	 * hands bAddTail back as isAppend. The progress dialog is closed on both success and failure.
	 */
	private void getData(long baseId, boolean bNext, boolean bAddTail, boolean showProcessBar) {
		if (showProcessBar) {
			dataLoading = CustomeProgressDialog.show(getActivity(), "");
		}

		String url = App.getInstance().getmSession().makeUrl("services/audio_live.json");

		DataRequest.HttpParams httpParams = new DataRequest.HttpParamsBuilder().setUrl(url)
				.setToken(App.getInstance().getCurrentToken()).build();
		dataRequest.getData(httpParams, bAddTail).setCallback(new DataRequest.DataCallback<ArrayList<LiveEntity.LiveChannel>>() {
			@Override
			public void onSuccess(boolean isAppend, ArrayList<LiveEntity.LiveChannel> liveChannelsAarry) {
				if (liveChannelsAarry != null) {
					// When isAppend is false the new list replaces the old rows, and the channel
					// at defaultPlayCount becomes the default to play.
					mAdapter.update(liveChannelsAarry, isAppend);
					//默认播放URL设置
					if (defaultPlayCount >= 0 && defaultPlayCount < liveChannelsAarry.size()) {
						setDefaultVideoUrl(liveChannelsAarry.get(defaultPlayCount));
					}
				}
				if (dataLoading != null && dataLoading.isShowing())dataLoading.dismiss();

				if (mList != null) {
					// Ends the pull-to-refresh spinner started by either pull gesture.
					mList.onRefreshComplete();
				}
			}

			@Override
			public void onFail(ApiException e) {
				e.printStackTrace();
				if (mList != null) {
					mList.onRefreshComplete();
				}
				if (dataLoading != null && dataLoading.isShowing())dataLoading.dismiss();
			}
		});

	}
	/**
	 * playingChannel is replaced only when the channel id differs, so reloading the same channel
	 * keeps the current object and the buffer count.
	 */
	private void setDefaultVideoUrl(LiveEntity.LiveChannel channel) {
		if (channel == null) {
			return;
		}
		if(playingChannel==null || channel.channelID!=playingChannel.channelID){
			playingChannel=channel;
			mCurrentBufferPercentage = 0;
		}
	}
	
	/**
	 * The service's message action marks playback as running; its error action marks it as
	 * stopped. Both refresh the button.
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String act = intent.getAction();
				if (TextUtils.equals(act, "com.norrenia.core.common.radio.msg")) {
					isPlaying = true;
					// The bar moves to its fixed level before updatePausePlay swaps the icon.
					setProgress();
					updatePausePlay();
					mAdapter.notifyDataSetChanged();
				} else if (TextUtils.equals(act, "com.norrenia.lscms.radio.RADIO_ERROR ")) {
					isPlaying = false;
					updatePausePlay();
				}
			}
		}

	}

	DataReceiver dataReceiver = null;
	
}
