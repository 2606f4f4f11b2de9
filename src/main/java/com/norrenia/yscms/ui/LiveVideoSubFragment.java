/*
 * Shows a pull-to-refresh list of live TV channels and plays the chosen one in a video view owned
 * by the host activity, either the built-in player or a VLC-based one. LoadTask fetches the
 * channel JSON. When the app uses its database, the JSON is cached through a content provider and
 * a loader hands it to ListAdapter.onFinished; otherwise assembleNodes parses it directly and
 * onPostExecute feeds the adapter. After data arrives, setDefaultVideoUrl starts the channel at
 * defaultPlayCount unless something is already playing. Clicks, mSelectItem and defaultPlayCount
 * together decide which row is highlighted and which channel replays, and a Handler shows dialogs
 * and toasts posted from background work.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.vlclibs.CpuInfos;
import com.norrenia.vlclibs.InstallVlcDependencies;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.LiveEntity;
import com.norrenia.yscms.business.Node;
import com.norrenia.yscms.business.NodeLoaderCb;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.ImageLoader;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;
import com.norrenia.yscms.app.business.ClipFavorites;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to video view state so full-screen changes reach the host activity, and handles both
 * list refresh gestures by reloading channels.
 */
public class LiveVideoSubFragment extends Fragment implements BaseVideoView.VideoViewStateListener,  PullToRefreshBase.OnRefreshListener2<ListView> {

    public static final String KEY_CHANNEL = "live";
    /**
     * Argument key under which newInstance stores the type; onViewCreated reads it back into
     * mType.
     */
    private static final String KEY_TYPE = "type";
	private final String mTag = "LiveVideoSubFragment";

	/**
	 * Replaced by the App setting in onCreateView. It decides whether LoadTask routes data through
	 * the database and a loader or straight into the adapter.
	 */
	private boolean USEDB = true;

    private ViewGroup mAnchor;
    private CustomVideoView mCustomView;
    /**
     * Channel last handed to playback; setDefaultVideoUrl compares its channelID so the same
     * channel is not restarted.
     */
    private LiveEntity.LiveChannel playedChannel;

    /**
     * Stays 0 when the fragment has no arguments.
     */
    int mType = 0;
    /**
     * Description, name and thumbnail of the playing channel, kept so the full-screen forward
     * button can share them.
     */
    private String mDescription;
    private String mChannelName;
    private String mThumb;
    /**
     * Replaced by the App setting in onViewCreated. True asks for the VLC view, which is used only
     * when the App also supplies a LibVLC instance.
     */
    private boolean mIsUseVlc = false;
    private Context mContext;
    private VlcVideoView mVlcView;
    /**
     * Points at either mVlcView or the built-in CustomVideoView, and all playback goes through it.
     * InitCustomVideoView must set it before any click or load result arrives.
     */
    private BaseVideoView mVideoView;
    private BaseVideoController mediaController;

    /**
     * Stores the type in the arguments Bundle, so the value is still there when the framework
     * recreates the fragment.
     */
    public static LiveVideoSubFragment newInstance(int type) {
    	Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        LiveVideoSubFragment fragment = new LiveVideoSubFragment();
        fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

		// Read here, before onViewCreated and onResume start any LoadTask, so every load in this
		// view's life takes the same path.
		USEDB = App.getInstance().IsUseDb();
        return inflater.inflate(R.layout.live_listfragment, container, false);
    }

    public App mApp;
    PullToRefreshListView mList;
    ListAdapter mAdapter;
    private AppApiImpl mApi = null;
    private ImageLoader imgLoader;
    /**
     * Message codes handled by myHander: NETWORK_BUSY offers a reload, NO_LOGON offers login,
     * TOAST_MSG shows msg.obj as a toast.
     */
    private final int NETWORK_BUSY = 12;
    private final int NO_LOGON = 17;
    private final int TOAST_MSG = 22;
    /**
     * Adapter position of the highlighted row, -1 for none; getView compares each position against
     * it.
     */
    private int mSelectItem = -1;
    /**
     * Set once the VLC view has replaced the built-in one, so later clicks and auto-play don't
     * switch again.
     */
    private boolean mVlcSurface = false;
    /**
     * Adapter index of the channel to play automatically after a load or resume. It starts at the
     * first row and then follows the last clicked row.
     */
    private int defaultPlayCount = 0;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	    mIsUseVlc = App.getInstance().IsUseVlc();
        // The adapter survives view recreation while the fragment instance lives, so loaded data
        // and its init flag carry over.
        if (mAdapter == null)
            mAdapter = new ListAdapter(this.getActivity());
        mList = (PullToRefreshListView) view.findViewById(R.id.listLive);
        mApi = (AppApiImpl) App.getInstance().getApi();

        imgLoader = new ImageLoader();
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Switches to VLC lazily on the first click, covering a LibVLC that became
                        // available after the view was set up.
                        if (mIsUseVlc && App.getInstance().getLibVLC() != null && !mVlcSurface)
                        {
                            SwitchToVlcVideView();
                            mVlcSurface = true;
                        }

                        // The row's tag holds the ViewHolder that getView bound, so the clicked
                        // channel comes from the holder, not from the list index.
                        ViewHolder holder = (ViewHolder) view.getTag();
                        LiveEntity.LiveChannel info = holder.item;
                        playedChannel = info;

                        mVideoView.setVideoChannelName(info.channelName);

                        mDescription = info.content;
                        mChannelName = info.channelName;
                        mThumb = info.thumb;
                        Uri url = Uri.parse(info.url);
                        mVideoView.setVideoURI(url);
                        mVideoView.startPlayBack();
                        // the pull-to-refresh header occupies position 0
                        mSelectItem = i - 1;
                        // Remembering the row lets onResume and later loads replay this channel.
                        // For example, clicking list position 3 stores 2, the third channel.
                        defaultPlayCount = mSelectItem;
                        view.setSelected(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
        );

        Bundle arg = getArguments();

        if (arg != null) {
			mType = arg.getInt(KEY_TYPE);
        }

        // Restoring the saved list also marks the adapter as initialized, so onResume skips the
        // first network load.
        if (savedInstanceState != null) {
            mAdapter.init(savedInstanceState);
        }

        mList.setAdapter(mAdapter);

        // Runs last because it looks up the player views in the host activity's layout rather than
        // in this fragment's view.
        InitCustomVideoView();
    }

    public void SyncVolumeProgress(){
        mVideoView.SyncVolumeProgress();
    }

    SubUIHost.ScreenChangeListener mScListener;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Full-screen changes reach the host only if it implements the listener; otherwise they
        // are dropped.
        if(activity instanceof SubUIHost.ScreenChangeListener){
            mScListener = (SubUIHost.ScreenChangeListener)activity;
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Cleared so ScreenChangeNotify stops calling into an activity it is no longer attached
        // to.
        mScListener = null;
    }

    public boolean isFullScreen(){
        return mVideoView.isFullScreen();
    }

    /**
     * On entering full screen, wires the controller's forward button to share the current
     * channel's name, description and thumbnail as a web page. The host is told about changes in
     * both directions.
     */
    @Override
    public void ScreenChangeNotify(boolean bFullScreen){
        if(bFullScreen){
            // Re-read from the view rather than reusing the stored field, so the listener goes
            // onto the controller the view uses at this moment.
            mediaController = mVideoView.getMediaPlayerController();
            mediaController.setOnForwardListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
                    info.title = mChannelName;
                    info.disc = mDescription;
                    info.url = "http://m.tv.example/?notitle#/lives";
                    info.type = ThirdPartManager.Url_Type.WebPage;
                    info.thumb = UtilHelp.getImagePath(mThumb);
                    ThirdPartManager.getInstance().Forward(getActivity(),info);
                }
            });
        }

        if(mScListener != null){
            mScListener.onScreenChange(bFullScreen);
        }
    }


    /**
     * Play and pause need no action here; the bodies only satisfy the listener interface.
     */
    @Override
    public void playNotify(){
    }

    @Override
    public void pauseNotify(){
    }

    /**
     * Toggles the view's screen mode through switchScreen, which leads back into
     * ScreenChangeNotify.
     */
    public void fullScreenReturn(){
        mVideoView.switchScreen();
    }

    public void stopPlayBack(){
        mVideoView.stopPlayback();
    }

    /**
     * Shared start path for automatic playback. It ignores null, switches to VLC if that is newly
     * possible, records the channel's text for sharing, then points the view at the URL and starts
     * it. It highlights defaultPlayCount, and its callers pass the item at that index.
     */
    private void setVideoPlay(LiveEntity.LiveChannel item){

        if(item == null){
            return;
        }
        playedChannel = item;

        if (mIsUseVlc && App.getInstance().getLibVLC() != null && !mVlcSurface)
        {
            SwitchToVlcVideView();
            mVlcSurface = true;
        }

        mVideoView.setVideoChannelName(item.channelName);

        mDescription = item.content;
        mChannelName = item.channelName;
        mThumb = item.thumb;

        Uri url = Uri.parse(item.url);
        mVideoView.setVideoURI(url);
        mVideoView.startPlayBack();
        mSelectItem = defaultPlayCount;

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the item only when nothing is playing and it differs from the channel already played.
     * For example, if a refresh returns the same channel ID while that stream is paused, the
     * stream is not restarted.
     */
    public void setDefaultVideoUrl(final LiveEntity.LiveChannel item){

        if(item == null){
            return;
        }

        if(!isPlayingVideo() && (playedChannel == null || playedChannel.channelID != item.channelID)){
            setVideoPlay(item);
        }
    }

    /**
     * Finds both player views in the activity, keeps one visible, and wires a matching controller
     * anchored to the surface container. If the layout has no live player it returns early,
     * leaving mVideoView null.
     */
    private void InitCustomVideoView(){

        Activity act = getActivity();
        mContext = act;

        mCustomView = (CustomVideoView) act
                .findViewById(R.id.live_video_player);

        if (mCustomView == null)
            return;

        mVlcView = (VlcVideoView) act.findViewById(R.id.Vlc_live_video_player);
        mAnchor = (ViewGroup) act.findViewById(R.id.videoSurfaceContainer);
        if (mIsUseVlc && App.getInstance().getLibVLC() != null){
            mVlcView.InitMediaPlayer();
            mVlcView.InitVideoView();
            mVideoView = mVlcView;
            mCustomView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            mediaController = new VlcMediaController(mContext);
            mediaController.setAnchorView(mAnchor);
            mediaController.setMediaPlayer(mVideoView);
            mVideoView.setMediaController(mediaController);
            mVideoView.setDefaultMediaController(mediaController);
            mVideoView.requestFocus();
            // Marks the VLC surface as in use so the click and auto-play paths skip
            // SwitchToVlcVideView.
            mVlcSurface = true;
        }
        else{
            mVideoView = mCustomView;
            mVlcView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);

            mCustomView.InitMediaPlayer();
            mediaController = new CustomMediaController(act);
            mediaController.setAnchorView(mAnchor);
            mediaController.setMediaPlayer(mVideoView);
            mVideoView.setMediaController(mediaController);
            mVideoView.setDefaultMediaController(mediaController);
            mVideoView.requestFocus();

            // offers to download the VLC libraries built for this CPU
            final String cpuType= CpuInfos.getCpuString();
            // The archive name is built from the CPU string, so each CPU type fetches its own
            // build.
            final String vlcUrl = "http://files.cms.example:8001/files/"+cpuType+".zip";
            View.OnClickListener downLoadListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host activity to be a FragmentActivity, the type the
                    // install dialog takes.
                    InstallVlcDependencies.checkForDialog((FragmentActivity)mContext,vlcUrl);
                }
            };

            ((CustomMediaController) mediaController)
                    .setOnDownLoadListener(downLoadListener);

        }

        // Registered after both branches so full-screen and play callbacks reach this fragment
        // whichever view was chosen.
        mVideoView.setVideoViewStateListener(this);
    }

    /**
     * Repeats the VLC wiring from InitCustomVideoView for a later switch. It also registers the
     * state listener on the VLC view, because the earlier registration went to the built-in view.
     * Callers set mVlcSurface afterwards.
     */
    public void SwitchToVlcVideView(){
        mVlcView.InitMediaPlayer();
        mVlcView.InitVideoView();
        mVideoView = mVlcView;
        mCustomView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        mediaController = new VlcMediaController(mContext);
        mediaController.setAnchorView(mAnchor);
        mediaController.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setDefaultMediaController(mediaController);
        mVideoView.setVideoViewStateListener(this);
        mVideoView.requestFocus();
    }


    /**
     * Created on the thread that constructs the fragment, so work on other threads, such as the
     * favorite thread, can post dialogs and toasts to it. Messages that arrive after detachment
     * are ignored because getActivity() is null. Returning false passes each message on to the
     * Handler's own handleMessage, which does nothing here.
     */
    public Handler myHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() != null) {
                if (msg.what == NETWORK_BUSY) {
                    AlertDialog adig = new AlertDialog.Builder(
                            getActivity()).setTitle("提示")
                            .setMessage("网络繁忙，是否重新加载数据.....？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // Clearing the init flag and calling onResume directly repeats
                                    // the first-load path, which starts a fresh LoadTask.
                                    mAdapter.SetInitStatus(false);
                                    onResume();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    paramDialogInterface.cancel();
                                }
                            }).create();

                    adig.show();
                } else if (msg.what == NO_LOGON) {
                    AlertDialog adig = new AlertDialog.Builder(
                            getActivity()).setTitle("提示")
                            .setMessage("未登录，是否现在登录.....？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(),
                                            LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                }
                            }).create();

                    adig.show();
                } else if (msg.what == TOAST_MSG) {
                    // msg.obj must be non-null, since its toString is shown.
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the channel list so init can restore it after recreation without a network load.
        if (mAdapter != null)
            mAdapter.saveInstanceState(outState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first resume loads channels. Later resumes, such as returning from another screen,
        // replay the remembered channel if its index falls inside the current list.
        if (mAdapter != null) {
            if (!mAdapter.isInited()) {
                Log.v("debug", "first load data");
                new LoadTask(-1, true, false, true).execute();
            }
            else{
                Log.v("debug", "switch to play video");
                if(mAdapter.getData() != null && defaultPlayCount < mAdapter.getData().size() && defaultPlayCount >= 0 ){
                    setVideoPlay(mAdapter.getData().get(defaultPlayCount));
                }
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Returns false when no player view was found, so callers need not check mVideoView
     * themselves.
     */
    private boolean isPlayingVideo(){
        BaseVideoController.MediaPlayerControl player = mVideoView;
        return (player != null) ? player.isPlaying() : false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        new LoadTask(-1, true, false, true).execute();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Uses the last row's ID; an empty list gives -1, the same base a pull-down uses.
        long baseId = mAdapter.getMinId();
        new LoadTask(baseId, true, false, true).execute();
    }

    /**
     * Per-row cache of child views plus the bound channel and position. It is stored as the row's
     * tag so click handlers can find the channel.
     */
    protected static class ViewHolder {
        public TextView titleTextView;
        public TextView contentTextView;
        public ImageView thumbnailImageView;
        public ImageView favoriteImageView;
        public ImageView shareImageView;
        public View stateTextView;
        public LiveEntity.LiveChannel item;
        public int pos;
    }

    /**
     * Holds the channel list and saves and restores it through the state Bundle. It renders rows
     * and, as the loader callback, receives JSON on the database path.
     */
    protected class ListAdapter extends BaseAdapter implements
            View.OnClickListener, NodeLoaderCb.dbCallback {
        private final String STATE_LIST = "ListAdapter.mlist";
        private LayoutInflater mLayoutInflater = null;
        private ArrayList<LiveEntity.LiveChannel> mList = new ArrayList<LiveEntity.LiveChannel>();
        /**
         * False until data is applied by update or restored by init; onResume uses it to decide
         * between loading and replaying.
         */
        boolean mbInit = false;

        public ListAdapter(Context context) {
            super();
            mLayoutInflater = LayoutInflater.from(context);
            mbInit = false;
        }

        public void SetInitStatus(boolean flag) {
            mbInit = flag;
        }

        public void init(Bundle savedInstanceState) {
            // If there is no saved list, the adapter stays empty and uninitialized, so onResume
            // loads from the network.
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
         * getMinId and getMaxId read the channelID of the last and first rows respectively, and
         * return -1 when the list is empty.
         */
        public long getMinId() {
            return mList.isEmpty() ? -1 : mList.get(mList.size() - 1).channelID;
        }

        public long getMaxId() {
            return mList.isEmpty() ? -1 : mList.get(0).channelID;
        }

        /**
         * Appends or replaces, then marks the adapter initialized. Replacement keeps the passed
         * list object itself, so later appends change that same list.
         */
        public void update(ArrayList<LiveEntity.LiveChannel> data, boolean bAddTail) {
            if (bAddTail) {
                mList.addAll(data);
            }
            else {
                mList = data;
            }
            mbInit = true;
            notifyDataSetChanged();
        }

        public ArrayList<LiveEntity.LiveChannel> getData() {
            return mList;
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * Row IDs are the channels' IDs, so positions and IDs stay paired only while the list is
         * unchanged.
         */
        public long getItemId(int position) {
            return mList.get(position).channelID;
        }

        /**
         * Inflates a row and attaches its listeners only when no view is recycled. Recycled rows
         * only rebind the holder's channel, text, thumbnail and background.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(
                        R.layout.live_list_item, null);
                holder = new ViewHolder();
                holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
                holder.favoriteImageView = (ImageView) convertView.findViewById(R.id.Favorites);
                holder.favoriteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the row view carrying the holder sits three levels up
                        View view = (View) v.getParent().getParent().getParent();
                        // The holder is read at click time, so a recycled row reports the channel
                        // it currently shows.
                        final ViewHolder holder = (ViewHolder) view.getTag();

                        // Runs on a worker thread. myHander is passed along, giving the call a way
                        // to post messages to the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ClipFavorites.FavriteClip(getActivity(), myHander, (int) (holder.item.channelID),"电视");
                            }
                        }).start();

                    }
                });

                holder.shareImageView = (ImageView) convertView.findViewById(R.id.Forward);
                holder.shareImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same three-level climb as the favorite button reaches the row
                        // holding the holder.
                        View view = (View) v.getParent().getParent().getParent();
                        final ViewHolder holder = (ViewHolder) view.getTag();

                        ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
                        info.title = holder.item.channelName;
                        info.disc = holder.item.content;
                        info.url = "http://m.tv.example/?notitle#/lives";
                        info.type = ThirdPartManager.Url_Type.WebPage;
                        info.thumb = UtilHelp.getImagePath(holder.item.thumb);
                        ThirdPartManager.getInstance().Forward(getActivity(),info);

                    }
                });

                holder.item = mList.get(position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rebound on every call because a recycled view still carries a previous position's
            // channel.
            holder.item = mList.get(position);
            holder.pos = position;
            holder.titleTextView.setText(holder.item.channelName);
            holder.contentTextView.setText(holder.item.content);

            imgLoader.DisplayImage(UtilHelp.getImagePath(holder.item.thumb), holder.thumbnailImageView);

            // The highlight follows mSelectItem, so calling notifyDataSetChanged after a selection
            // repaints every row.
            if(position == mSelectItem){
                convertView.setBackgroundResource(android.R.color.holo_blue_light);
            }
            else {
                convertView.setBackgroundResource(android.R.color.white);
            }

            return convertView;
        }

        @Override
        public void onFinished(JSONObject json, final boolean bAppend) {
            if (json != null) {
                ArrayList<LiveEntity.LiveChannel> liveChannelsAarry = new ArrayList<LiveEntity.LiveChannel>();
                assembleNodes(json, liveChannelsAarry);
                update(liveChannelsAarry, bAppend);
                if(liveChannelsAarry != null && defaultPlayCount >= 0 && defaultPlayCount < liveChannelsAarry.size()){
                    setDefaultVideoUrl(liveChannelsAarry.get(defaultPlayCount));
                }
            }
        }

    }


    /**
     * Fetches the live channel JSON on a worker thread. With USEDB it first restarts loader 10
     * with the encoded query, then stores the response under that same key. Without USEDB it
     * parses the channels and returns them for onPostExecute.
     */
    protected class LoadTask extends
            AsyncTask<String, String, ArrayList<LiveEntity.LiveChannel>> {
        CustomeProgressDialog mLoading;
        private long mBaseId;
        boolean mbNext;
        boolean mbAddTail = false;
        private boolean bshowProcessBar;
        String mKey;

        LoadTask(final long baseId, boolean bNext, boolean bAddTail, boolean showProcessBar) {
            mBaseId = baseId;
            mbNext = bNext;
            mbAddTail = bAddTail;
            bshowProcessBar = showProcessBar;
        }

        @Override
        protected void onPreExecute() {
            // The database path turns off the progress dialog; results arrive through the loader
            // instead.
            if (USEDB) {
                bshowProcessBar = false;

                NodeLoaderCb loaderCb = new NodeLoaderCb(getActivity(), mAdapter);
                String strURl = "services/video-live.json";
                mKey=  Uri.encode(strURl);
                Bundle bundle = new Bundle();

                bundle.putString("query", mKey);
                bundle.putBoolean("append", mbAddTail);
                // restartLoader replaces any earlier loader with ID 10, so repeated refreshes
                // don't pile up loaders.
                getLoaderManager().restartLoader(10, bundle, loaderCb);
            }

            if (bshowProcessBar)
            {
                mLoading = CustomeProgressDialog.show(getActivity(), "");
            }
        }

        @Override
        protected ArrayList<LiveEntity.LiveChannel> doInBackground(String... params) {
            ArrayList<LiveEntity.LiveChannel> liveChannelsAarry = new ArrayList<LiveEntity.LiveChannel>();
            JSONObject jsonObject = mApi.httpGetJson(mApi.makeUrl("services/video-live.json"));

            if (jsonObject != null) {
                if (USEDB) {
                    // Stored under mKey, which onPreExecute set on the main thread before this
                    // method runs.
                    saveDb(mKey, jsonObject.toString());
                } else {
                    assembleNodes(jsonObject, liveChannelsAarry);
                }
            }
            // The list is empty when USEDB is set or the request returned null.
            return liveChannelsAarry;
        }

        @Override
        public void onPostExecute(ArrayList<LiveEntity.LiveChannel> chs) {
            // UI updates are skipped once the fragment is no longer resumed, but the dialog below
            // is still dismissed.
            if (isResumed()) {
                if (!USEDB) {
                    mAdapter.update(chs, mbAddTail);
                }
                if(mList != null){
                    mList.onRefreshComplete();
                    // With USEDB chs is empty, so this auto-play happens only on the direct path;
                    // the database path plays from onFinished.
                    if(!chs.isEmpty() && defaultPlayCount >= 0 && defaultPlayCount < chs.size()){
                        setDefaultVideoUrl(chs.get(defaultPlayCount));
                    }
                }
            }
            if (mLoading != null && mLoading.isShowing())
                mLoading.dismiss();
        }
    }

    /**
     * Upserts the cache row: it updates the row whose url matches and inserts one when no row
     * changed. For example, the first load inserts and later loads update. Exceptions are printed
     * and swallowed, including the one thrown when getActivity() returns null after detachment.
     */
    public void saveDb(String strUrl, String strContent) {
        ContentValues values = new ContentValues();
        values.put("url", strUrl);
        values.put("list", strContent);
        try {

            int nRow = getActivity().getContentResolver().update(Node.NodeList.CONTENT_URI,
                    values, "url=?", new String[]{strUrl});
            if (nRow < 1)
                getActivity().getContentResolver().insert(Node.NodeList.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the result array into channels. A missing nid or node_title throws, which stops
     * parsing but keeps the channels added before that item. Missing optional fields become empty
     * strings through optString.
     */
    void assembleNodes(JSONObject jsonObject, ArrayList<LiveEntity.LiveChannel> liveChannelsAarry) {
        try{
            JSONArray result = jsonObject.getJSONArray("result");

            if (result != null) {
                JSONObject item;

                for (int i = 0; i < result.length(); i++) {
                    item = (JSONObject) result.get(i);
                    LiveEntity.LiveChannel channel = new LiveEntity.LiveChannel();
                    channel.channelID = item.getInt("nid");
                    channel.channelName = item.getString("node_title");
                    channel.thumb = item.optString("field_live_thumb");
                    channel.content = item.optString("field_live_inrto");
                    channel.url = item.optString("field_live_tv_app");
                    liveChannelsAarry.add(channel);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
