/*
 * Shows a pull-to-refresh list of live radio channels, loaded page by page through a file-backed
 * DataFileCacheManager, and plays a chosen channel by sending its url to RadioMagrService. Play
 * state is shared across isPlaying, playingChannel, mSelectItem and preIndex. Tapping a row or the
 * play view only asks the service to start; isPlaying becomes true only when DataReceiver,
 * registered between onStart and onStop, gets a REVICE_ACTION_RADIO_MSG broadcast. While playing,
 * a one-second scheduled task posts COUNT_TIME to mHandler so the time text is updated on the
 * handler's thread. The seek bar sets STREAM_MUSIC volume directly, and a true Boolean posted on
 * RxBus stops playback.
 */
package com.norrenia.yscms.app.frag;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.rx.RxBus;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.business.AudioPlayMgr;
import com.norrenia.yscms.app.business.DataFileCacheManager;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.app.business.RadioMagrService;
import com.norrenia.yscms.business.LiveEntity;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscription;

/**
 * Acts as the list's OnRefreshListener2: pulling down reloads page 0 and pulling up asks for the
 * next page.
 */
public class LiveBrodcastFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Serves as the log tag and also as the prefix of the cache file name built in getFileName, so
     * changing it makes the cached list be looked for in a different file.
     */
    private final String mTag = "LiveRadioSubFragment";
    private static final String KEY_TYPE = "type";
    private static final String KEY_POSITION = "position";

    PullToRefreshListView mList;

    private CustomeProgressDialog dataLoading;
    /**
     * Page index sent as "page=" in getData. Pull-down resets it to 0, pull-up adds 1, and a
     * failed request with offset above 0 takes the 1 back.
     */
    private int offset;
    /**
     * The "what" codes that mHandler's callback tells apart.
     */
    private final int NO_LOGON = 17;
    private static final int SHOW_PROGRESS = 2;
    private final int TOAST_MSG = 22;
    private final int COUNT_TIME = 26;
    private final int NETWORK_BUSY = 12;

    private TextView mHZView;
    ImageView mRadThumbImg;

    private TextView mTotallenTxt;
    private TextView mRemainLenTxt;

    private LinearLayout mRadioShare, mRadioPaly;
    private View mHeaderTopview;

    private ImageView mVolumnBtn;

    /**
     * Replaced on every startCountTime, so at most one ticker is held at a time.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Set by the buffering listener below and reset to 0 whenever a channel is chosen from the
     * list or as the default.
     */
    private int mCurrentBufferPercentage = 0;

    /**
     * True while the user drags the volume bar; ReordTimeTask posts no COUNT_TIME ticks during
     * that time.
     */
    private boolean mDragging;

    ImageButton mBtnStart, mBtnPre, mBtnNext;

    ButtonClickListener listener;

    /**
     * Created during field initialization with the constructing thread's Looper, so messages sent
     * from the timer thread are handled on that thread rather than on the timer thread. Returning
     * false from the callback also lets Handler.handleMessage run.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A message that arrives after the fragment has left its activity is dropped, because
            // every branch below needs a Context.
            if (getActivity() == null) {
                return false;
            }
            if (message.what == NETWORK_BUSY) {
                // The confirm button calls onResume directly, which reloads page 0 only when the
                // adapter has not yet been filled.
                UtilHelp.getConfirmDialog(getActivity(), "网络繁忙，是否重新加载数据....?",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onResume();
                    }
                }).show();
            } else if (message.what == NO_LOGON) {
                UtilHelp.checkLogonStatus(getActivity());
            } else if (message.what == TOAST_MSG) {
                // The sender must put a non-null obj on the message, since it is turned into text
                // with toString.
                Toast.makeText(getActivity(), message.obj.toString(), Toast.LENGTH_SHORT).show();
            } else if (message.what == COUNT_TIME) {
                // Shows the playback position in milliseconds, formatted by countTime; for
                // example, 65000 becomes "00:01:05".
                int cur = AudioPlayMgr.getInstance().getCurrentPosition();
                AudioPlayMgr.getInstance().getDuration();
                mRemainLenTxt.setText(countTime(cur));
            }
            return false;
        }
    });

    DataReceiver dataReceiver = null;

    /**
     * Only DataReceiver sets this true. stopPlayBack and the PLAY_RADIO_ERROR broadcast set it
     * false.
     */
    private boolean isPlaying = false;
    /**
     * Index of the channel in each loaded page that becomes playingChannel. It is only read here,
     * so with its initial 0 the first channel of the page is chosen.
     */
    private int defaultPlayCount = 0;
    /**
     * Channel that the play button and share use. It is set by playChannel and by
     * setDefaultVideoUrl after each load.
     */
    private LiveEntity.LiveChannel playingChannel;
    ListAdapter mAdapter;
    private Thread mProgressThread;

    private boolean isResume;

    private boolean isNeedStartPlay;

    int typeId;

    /**
     * Stays -1 when the fragment was created without arguments.
     */
    int position = -1;
    boolean isSgCircle = false;
    /**
     * Row index that getView draws highlighted, or -1 for none. A row tap sets it and stopping
     * playback clears it.
     */
    private int mSelectItem = -1;
    /**
     * Keeps the highlighted row when the play view pauses, so the next press on play can restore
     * the highlight after updatePausePlay has cleared it.
     */
    int preIndex = -1;
    private int mMaxVolume;
    /**
     * Volume saved when mute is pressed and restored on unmute. It is 7 until the first mute.
     */
    private int nCurrentVolumn = 7;
    /**
     * Mute toggle state: true means sound is on.
     */
    private boolean isHasVolune = true;
    AudioManager mAudioManager;

    private SeekBar mProgress;

    private Subscription radioSubscription;
    private Subscription switchSubscription;

    /**
     * Keeps the latest buffer percent reported by a MediaPlayer that uses this listener.
     */
    MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    /**
     * The two ints are read back from the arguments Bundle in onViewCreated.
     */
    public static LiveBrodcastFragment newInstance(int type, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_POSITION, position);
        LiveBrodcastFragment fragment = new LiveBrodcastFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Moves the bar to the current music volume. It needs an attached activity and needs initView
     * to have set mProgress.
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

    @Override
    public void onStart() {
        // A new receiver is registered on each onStart and unregistered in onStop, so each
        // registration has one matching unregistration.
        dataReceiver = new DataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ColumnTYPE.REVICE_ACTION_RADIO_MSG);
        filter.addAction(ColumnTYPE.PLAY_RADIO_ERROR);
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
        // The layout is not attached here because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.live_radio_app, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            typeId = getArguments().getInt(KEY_TYPE);
            position = getArguments().getInt(KEY_POSITION);
        }

        // The adapter outlives the view, so when only the view is rebuilt the loaded list is kept
        // and onResume does not fetch it again.
        if (mAdapter == null) {
            mAdapter = new ListAdapter(getActivity());
        }

        // An empty click listener makes the root view clickable, so taps on empty areas are
        // consumed and do not reach views beneath it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mList = (PullToRefreshListView) view.findViewById(R.id.listAudio);
        mList.setOnRefreshListener(this);

        mHZView = (TextView) view.findViewById(R.id.HZ_TextView);

        mRadioPaly = (LinearLayout) view.findViewById(R.id.raido_play_vew);
        mRadioShare = (LinearLayout) view.findViewById(R.id.radio_share_view);
        mHeaderTopview = view.findViewById(R.id.rad_head_top_view);
        mVolumnBtn = (ImageView) view.findViewById(R.id.fm_volume_btn);
        // Restoring the saved list before setAdapter also marks the adapter as loaded, so onResume
        // skips the network load.
        if (savedInstanceState != null) {
            mAdapter.init(savedInstanceState);
        }
        mList.setAdapter(mAdapter);
        // Must come after the lookups above because initView attaches listeners to mRadioPaly,
        // mRadioShare and mVolumnBtn.
        initView(view);
        initAction();
        resetVideoContainerHeight();
    }

    private void initAction() {

        // A view made again for the same fragment subscribes again; the earlier subscriptions go
        // first.
        if (radioSubscription != null) {
            radioSubscription.unsubscribe();
        }
        if (switchSubscription != null) {
            switchSubscription.unsubscribe();
        }
        // Only a true value stops playback; a false value is ignored.
        radioSubscription = RxBus.getInstance().toObserverable(Boolean.class).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if(aBoolean){
                    stopPlayBack();
                }
            }

        });

        switchSubscription = RxBus.getInstance().toObserverable(Integer.class).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Integer position) {
                if(position!=1){

                }
            }

        });

    }

    /**
     * Makes the header view three quarters as tall as the screen is wide; for example, a 1080 px
     * wide screen gives 810 px. When the view has no layout params yet, new LinearLayout params
     * with match-parent width are created.
     */
    private void resetVideoContainerHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float fheight = displaymetrics.widthPixels * 0.75f;
        int mHeight = (int) fheight;
        ViewGroup.LayoutParams params = mHeaderTopview.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
        } else {
            params.height = mHeight;
        }
        mHeaderTopview.setLayoutParams(params);
    }

    @Override
    public void onPause() {
        Log.e("TAG", "Radio onPause---");
        super.onPause();
    }


    /**
     * Records the channel first and then asks the service to play its url; a null channel does
     * nothing. The UI changes only later, when the result broadcast arrives.
     */
    private void playChannel(LiveEntity.LiveChannel info) {
        if (info != null) {
            playingChannel = info;
            Intent intent = new Intent(getActivity(), RadioMagrService.class);
            intent.setAction(ColumnTYPE.PLAY_RADIO_ACTION);
            intent.putExtra("url", info.url);
            getActivity().startService(intent);
        }
    }

    /**
     * A null or empty value shows a default frequency text. Before the view is built, the call
     * does nothing.
     */
    private void setHZText(String hz) {
        if (mHZView != null) {
            String s = hz;
            if (s == null || s.equals("")) {
                s = "104.5MHz";
            }
            mHZView.setText(s);
        }
    }

    /**
     * Sends PAUSE_RADIO_ACTION as a broadcast and switches the UI to stopped at once, without
     * waiting for any reply. It needs an attached activity.
     */
    public void stopPlayBack() {
        Intent intent = new Intent();
        intent.setAction(ColumnTYPE.PAUSE_RADIO_ACTION);
        getActivity().sendBroadcast(intent);
        isPlaying = false;
        updatePausePlay();
    }


    public void initView(View view) {

        listener = new ButtonClickListener();
        mRadThumbImg = (ImageView) view.findViewById(R.id.rad_thumb_img);

        mTotallenTxt = (TextView) view.findViewById(R.id.rad_total_tx);
        mRemainLenTxt = (TextView) view.findViewById(R.id.rad_remain_txt);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is 0 to the stream's maximum, so a progress value is the same number as
        // a STREAM_MUSIC volume index.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mProgress = (SeekBar) view.findViewById(R.id.radio_seek_bar);
        if(mProgress!=null){
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }

            mProgress.setMax(mMaxVolume);
        }



        mRadioPaly.setOnClickListener(listener);
        mRadioShare.setOnClickListener(listener);
        mVolumnBtn.setOnClickListener(listener);
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only drags by the user change the volume. Calls to setProgress from code (mute,
            // setProgress(), the reset to 0 in updatePausePlay) move the bar without touching the
            // stream volume.
            if (!fromuser) {
                return;
            }
            // A flag of 0 changes the volume without showing the system volume panel.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * One listener instance serves the play view, the share view and the volume button, and tells
     * them apart by view id.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
            try {
                switch (v.getId()) {
                    case R.id.raido_play_vew:
                        // When playing, remember the highlighted row and stop. Otherwise put back
                        // the remembered highlight if it was cleared, then replay playingChannel;
                        // when that is still null, nothing starts.
                        if (isPlaying) {
                            preIndex = mSelectItem;
                            stopPlayBack();
                        } else {
                            if (mSelectItem == -1) {
                                mSelectItem = preIndex;
                            }
                            playChannel(playingChannel);
                        }
                        break;
                    case R.id.radio_share_view:
                        shareLInk();
                        break;
                    case R.id.fm_volume_btn:
                        // Mute remembers the stream volume in nCurrentVolumn (the bar reads 0 while
                        // stopped), and unmute restores both the bar and the stream volume from it.
                        if (isHasVolune) {
                            isHasVolune = false;
                            nCurrentVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            mProgress.setProgress(0);
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            mVolumnBtn.setImageResource(R.drawable.fm_vlume_enabled);
                        } else {
                            isHasVolune = true;
                            // Unlike the bar's own listener, setProgress(int) also writes the
                            // stream volume, so unmute restores the sound as well as the bar.
                            setProgress(nCurrentVolumn);
                            mVolumnBtn.setImageResource(R.drawable.fm_volume_btn);
                        }
                        break;

                }
            } catch (Exception e) {
                // Any exception from the branches, for example from shareLInk while playingChannel
                // is still null, is logged here and does not reach the caller.
                Log.e(mTag, e.toString());
            }
        }
    }

    /**
     * Sets only the bar to 7. Because it is not a user change, the stream volume stays as it was.
     */
    private void setProgress() {
        if (mProgress != null) {
            mProgress.setProgress(7);
        }
    }

    private void setProgress(int volume) {
        if (mProgress != null) {
            mProgress.setProgress(volume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * Expects child 0 to be an ImageView and child 1 to be a TextView. While playing it shows the
     * pause icon and text.
     */
    public void updatePlayStatus(LinearLayout v, boolean isPlay) {
        if (v != null) {
            ImageView play = (ImageView) v.getChildAt(0);
            TextView playtext = (TextView) v.getChildAt(1);
            if (isPlay) {
                play.setImageResource(R.drawable.fm_pause_btn);
                playtext.setText(R.string.radio_pasue_text);
            } else {
                play.setImageResource(R.drawable.fm_play_btn);
                playtext.setText(R.string.radio_play_text);
            }
        }
    }

    /**
     * Builds a web-page share entry from the fields of playingChannel.
     */
    public void shareLInk() {
        ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
        info.title = playingChannel.channelName;
        info.type = ThirdPartManager.Url_Type.WebPage;
        info.thumb = UtilHelp.getImagePath(playingChannel.thumb);
        info.url = playingChannel.url;
        info.disc = playingChannel.content;
        ThirdPartManager.getInstance().Forward(getActivity(), info);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends both RxBus subscriptions before stopping, so events posted after destruction no
        // longer reach this fragment.
        if (radioSubscription != null) {
            radioSubscription.unsubscribe();
        }

        if (switchSubscription != null) {
            switchSubscription.unsubscribe();
        }

        // Broadcasts a pause so the radio does not keep playing after the fragment is destroyed.
        stopPlayBack();
    }


    /**
     * Shuts down any earlier executor so that only one ticker runs. The first tick fires at once,
     * and each later tick fires one second after the previous run ends.
     */
    private void startCountTime() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleWithFixedDelay((new ReordTimeTask()), 0, 1, TimeUnit.SECONDS);
    }

    private void stopCountTime() {
        // Shutdown lets no further ticks start; the field keeps the stopped executor until
        // startCountTime replaces it.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * Runs on the executor thread and only posts a message, so the TextView is changed on
     * mHandler's thread.
     */
    private class ReordTimeTask implements Runnable {
        @Override
        public void run() {
            if (!mDragging) {
                mHandler.sendEmptyMessage(COUNT_TIME);
            }
        }
    }

    /**
     * Formats a millisecond count through Calendar in UTC, whatever the device's zone: 65000 ms
     * gives fields 00:01:05, printed as "00:01:05".
     */
    public String countTime(int millis) {
        // HOUR_OF_DAY wraps at 24, so 90000000 ms (25 hours) is shown as "01:00:00".
        String sHour, sMiute, sSecond;
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        mCalendar.setTimeInMillis(millis);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int m = mCalendar.get(Calendar.MINUTE);
        int s = mCalendar.get(Calendar.SECOND);

        sHour = String.format("%02d", h);
        sMiute = String.format("%02d", m);
        sSecond = String.format("%02d", s);
        return sHour + ":" + sMiute + ":" + sSecond;
    }

    /**
     * Stopping also resets the bar to 0, clears the row highlight and ends the timer.
     */
    public void updatePausePlay() {
        if (isPlaying) {
            updatePlayStatus(mRadioPaly, true);
            // Each call while playing restarts the timer, because startCountTime replaces the
            // executor.
            startCountTime();
        } else {
            if (mProgress != null) {
                mProgress.setProgress(0);
            }
            mSelectItem = -1;
            // Redraws the rows so that the cleared highlight disappears.
            mAdapter.notifyDataSetChanged();
            updatePlayStatus(mRadioPaly, false);
            stopCountTime();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            // Stores the loaded channels so that onViewCreated can restore them without a new
            // request.
            mAdapter.saveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (mAdapter != null) {
            // Only the first resume with an empty adapter fetches page 0; later resumes keep the
            // list as it is.
            if (!mAdapter.isInited()) {
                getData(0);
            }
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page 0 replaces the list rather than appending to it.
        offset = 0;
        getData(offset);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up appends the next page.
        offset++;
        getData(offset);
    }

    /**
     * Holds a row's views together with the bound channel and index, so the row click listener can
     * find which channel was tapped.
     */
    protected static class ViewHolder {
        public TextView titleTextView;
        public TextView contentTextView;
        public TextView positionTx;
        public ImageButton operatorBtn;
        public LiveEntity.LiveChannel item;
        public int pos;
        public ImageView shareImageView;
        public ImageView favoriteImageView;
    }

    /**
     * Holds the channel list, tracks whether it has been filled, and handles clicks on its own
     * rows.
     */
    protected class ListAdapter extends BaseAdapter implements View.OnClickListener {
        private final String STATE_LIST = "ListAdapter.mlist";
        private LayoutInflater mLayoutInflater = null;
        /**
         * Inside this class the name mList refers to this channel list, not to the fragment's
         * PullToRefreshListView.
         */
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
         * When the key is absent, the list stays as it was and the adapter stays marked as not
         * loaded.
         */
        public void init(Bundle savedInstanceState) {
            ArrayList<LiveEntity.LiveChannel> sList = savedInstanceState.getParcelableArrayList(STATE_LIST);
            if (sList != null) {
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

        /**
         * Returns the channelID of the last row, or -1 when the list is empty.
         */
        public long getMinId() {
            return mList.isEmpty() ? -1 : mList.get(mList.size() - 1).channelID;
        }

        /**
         * Returns the channelID of the first row, or -1 when the list is empty.
         */
        public long getMaxId() {
            return mList.isEmpty() ? -1 : mList.get(0).channelID;
        }

        /**
         * Appending adds to the current list. Replacing adopts the caller's list object itself, so
         * later changes to that list show up in the adapter.
         */
        public void update(ArrayList<LiveEntity.LiveChannel> data, boolean bAddTail) {
            if (bAddTail) {
                mList.addAll(data);
            } else {
                mList = data;
            }
            mbInit = true;
            notifyDataSetChanged();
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

        /**
         * Recycled rows reuse their holder, and item and pos are bound again on every call, so a
         * click always refers to the row's current channel.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.audio_list_item_app, null);
                viewHolder = new ViewHolder();
                viewHolder.positionTx = (TextView) convertView.findViewById(R.id.item_position_txt);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.item_describr_txt);
                viewHolder.favoriteImageView = (ImageView) convertView.findViewById(R.id.Favorites);
                viewHolder.item = mList.get(position);
                convertView.setTag(viewHolder);
                convertView.setOnClickListener(this);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.item = mList.get(position);
            viewHolder.pos = position;

            // Row numbers are shown starting from 1; for example, position 0 is shown as "1".
            viewHolder.positionTx.setText("" + (position + 1));
            viewHolder.titleTextView.setText(viewHolder.item.channelName);

            // Recycled rows get their background set in both branches, so an old highlight cannot
            // carry over to another row.
            if (position == mSelectItem) {
                convertView.setBackgroundResource(R.color.comment_background);
            } else {
                convertView.setBackgroundResource(android.R.color.white);
            }
            return convertView;
        }

        @Override
        public void onClick(final View view) {
            // The channel starts only after the click animation ends, not at the moment of the
            // tap.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_click);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewHolder vh = (ViewHolder) view.getTag();
                    LiveEntity.LiveChannel info = ((ViewHolder) view.getTag()).item;

                    mCurrentBufferPercentage = 0;
                    mSelectItem = vh.pos;
                    // Changing mSelectItem does not redraw the list. The highlight appears at the
                    // next notifyDataSetChanged, for example when the play broadcast arrives.
                    view.setSelected(true);

                    playChannel(info);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }


        /**
         * Parses a raw response, updates the list, and makes the page's defaultPlayCount entry the
         * default channel when the page is long enough.
         */
        public void onFinished(JSONObject json, boolean bAppend) {
            if (json != null) {
                ArrayList<LiveEntity.LiveChannel> liveChannelsAarry = new ArrayList<>();
                assembleNodes(json, liveChannelsAarry);
                update(liveChannelsAarry, bAppend);
                if (defaultPlayCount >= 0 && defaultPlayCount < liveChannelsAarry.size()) {
                    setDefaultVideoUrl(liveChannelsAarry.get(defaultPlayCount));
                }
            }
        }
    }

    /**
     * Turns each entry of the "result" array into a channel. A missing "nid" gives 0 and a missing
     * text field gives "".
     */
    void assembleNodes(JSONObject jsonObject, ArrayList<LiveEntity.LiveChannel> liveChannelsAarry) {
        try {
            // A missing or non-array "result" throws; the exception is caught below, and the
            // channels already added stay in the list.
            JSONArray result = jsonObject.getJSONArray("result");
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = (JSONObject) result.get(i);
                    LiveEntity.LiveChannel channel = new LiveEntity.LiveChannel();
                    channel.channelID = item.optInt("nid");
                    channel.channelName = item.optString("node_title");
                    String path = item.optString("field_audio_thumb");
                    channel.thumb = UtilHelp.getImagePath(path);
                    channel.content = item.optString("field_live_inrto");
                    if (item.has("field_audio")) {
                        channel.url = item.optString("field_audio");
                    }
                    // When an entry has both audio fields, field_live_audio_app wins because it is
                    // read second.
                    if (item.has("field_live_audio_app")) {
                        channel.url = item.optString("field_live_audio_app");
                    }
                    liveChannelsAarry.add(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Built during field initialization, so the cache file id is fixed by the account that is
     * current when the fragment is constructed.
     */
    private DataFileCacheManager<ArrayList<LiveEntity.LiveChannel>> dataFileCacheManager =
            new DataFileCacheManager<ArrayList<LiveEntity.LiveChannel>>(App.getInstance().getApplicationContext(),
                    getFileId(), getFileName()) {
        @Override
        public ArrayList<LiveEntity.LiveChannel> jsonToBean(JSONObject json) {
            ArrayList<LiveEntity.LiveChannel> list = new ArrayList<>();
            assembleNodes(json, list);
            return list;
        }
    };

    /**
     * Adds the current account id to the default id, giving each account its own cache; for
     * example, id 42 gives "live_radio_info_default42".
     */
    private String getFileId() {
        String defaultId = "live_radio_info_default";
        if (App.getInstance().getCurrentAccount() != null) {
            defaultId += App.getInstance().getCurrentAccount().id;
        }
        return defaultId;

    }

    private String getFileName() {
        return mTag + "mengzi";
    }

    private DataRequest.DataCallback<ArrayList<LiveEntity.LiveChannel>> callback = new DataRequest.DataCallback<ArrayList<LiveEntity.LiveChannel>>() {

        @Override
        public void onSuccess(boolean isAppend, ArrayList<LiveEntity.LiveChannel> liveChannelsAarry) {


            if (liveChannelsAarry != null) {
                mAdapter.update(liveChannelsAarry, isAppend);
                if (defaultPlayCount >= 0 && defaultPlayCount < liveChannelsAarry.size()) {
                    setDefaultVideoUrl(liveChannelsAarry.get(defaultPlayCount));
                }
            }
            // Closes the loading dialog and the refresh indicator whether or not any data came
            // back.
            if (dataLoading != null && dataLoading.isShowing()) {
                dataLoading.dismiss();
            }
            if (mList != null) {
                mList.onRefreshComplete();
            }
        }

        @Override
        public void onFail(ApiException e) {
            // A failed page is asked for again by the next pull-up.
            if (offset > 0) {
                offset--;
            }
            mList.onRefreshComplete();

            if (mList != null) {
                mList.onRefreshComplete();
            }
            if (dataLoading != null && dataLoading.isShowing()) {
                dataLoading.dismiss();
            }

        }
    };

    /**
     * The parameter hides the field of the same name. Offset 0 replaces the list and any larger
     * offset appends, so a page of 2 is added after the rows already shown.
     */
    private void getData(int offset) {

        String url = App.getInstance().getmSession().makeUrl("services/audio_live.json?page=" + offset);

        dataFileCacheManager.getData(new DataRequest.HttpParamsBuilder().
                setUrl(url).
                setToken(App.getInstance().getCurrentToken())
                .build(), offset > 0)
                .setCallback(callback);

    }

    /**
     * Only records the channel for the play and share buttons; it does not start playback.
     */
    private void setDefaultVideoUrl(LiveEntity.LiveChannel channel) {
        playingChannel = channel;

        mCurrentBufferPercentage = 0;

    }

    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String act = intent.getAction();
                if (TextUtils.equals(act, ColumnTYPE.REVICE_ACTION_RADIO_MSG)) {
                    isPlaying = true;
                    setProgress();
                    updatePausePlay();
                    mAdapter.notifyDataSetChanged();
                } else if (TextUtils.equals(act, ColumnTYPE.PLAY_RADIO_ERROR)) {
                    isPlaying = false;
                    updatePausePlay();
                }
            }
        }
    }
}
