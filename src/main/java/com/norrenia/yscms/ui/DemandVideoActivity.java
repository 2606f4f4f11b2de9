/*
 * Plays one on-demand video clip picked by the "index" extra, with its title, summary, poster, a
 * favorite toggle, sharing and a comment list and input. onCreate wires the views and starts
 * loadDataFromURL, whose worker thread runs GetData to fetch the node JSON, fill videoPlay,
 * mTitle, mSummary and mPosterPath, and post a code to myHandlers. On the main thread,
 * handleMessage then calls Uplist to show the data and hand the first URL to the video view, or
 * offers a retry. The onPrepared listener closes the loading dialog and starts playback. Comments
 * are posted by SyncPostCommentsTask, which reports back through the same handler codes.
 */
package com.norrenia.yscms.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;
import com.norrenia.yscms.app.business.ClipFavorites;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the video view's state listener, so the view calls ScreenChangeNotify when it
 * enters or leaves full screen.
 */
public class DemandVideoActivity extends FragmentActivity implements
		BaseVideoView.VideoViewStateListener {
	private final static String TAG = "DemandVideoActivity......";

	/**
	 * Message codes for myHandlers; code 0 (node loaded) is used as a literal, and every code here
	 * must differ from it and from each other.
	 */
	private final int NETWORK_BUSY = 34;

	private static final int NO_LOGON = 35;

	private static final int COMMEND_SUCESS = 44;
	
	/**
	 * Set from the "comment" extra; when false the comment input is hidden, both at creation and
	 * again after leaving full screen.
	 */
	boolean mbShowComment = false;
	private CustomVideoView mVideoView;

    ViewGroup mAnchor;

	/**
	 * mWidth and mHeight are replaced in onCreate by the screen width and a 4:3 height; mHeight is
	 * kept so ScreenChangeNotify can restore the normal size.
	 */
	int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	String mPosterPath = "";
	ImageView mPlayVide0btn;
	ImageView mPosterImagView;

	public AppApiImpl mApi;

	private final int TOAST_MSG = 22;
	private CustomeProgressDialog mLoading;
	private final int commentInitalDone = 33;
	/**
	 * Set by the comment task's worker thread and cleared in onPostExecute; while true, the post
	 * button ignores clicks so a second post cannot overlap.
	 */
	private Boolean misUploading = false;
	private Boolean misStretch = true;
	private Boolean misFaved = false;
	private Boolean misLiked = false;
	private CustomMediaController mediaController;
	private LinearLayout mSummaryZone;
	private ImageView mStretchBtn;
	private ImageView mFavBtn;
	private ImageView mShareBtn;
	private ImageView mLikeBtn;
	private EditText mTxtContent;

	private TextView mPostCommentBtn;
	private TextView mCommentAmount;
	String mWeizhanUrl = "";

	/**
	 * Node id of the clip, used for the API path, the comment fragment, favorites, play records
	 * and the share link.
	 */
	private int mIndex;
	boolean mbPlaying = false;
	
	/**
	 * Does nothing until mCommentAmount is bound in onCreate, so a call that comes earlier is
	 * dropped.
	 */
	public void UpdateCommentCount(int count){
		if(null != mCommentAmount){
			mCommentAmount.setText(String.valueOf(count));
		}
		
	}
	
	private String mTitle;
    private String mSummary;
    
    public App mApp;
	/**
	 * Builds the player, reads the extras, sizes the video area, registers listeners, adds the
	 * comment fragment and starts the background load; the loading dialog opened here stays up
	 * until the clip is prepared, fails, or the retry is declined.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.demand_vedio_player);
		mVideoView = (CustomVideoView) findViewById(R.id.demand_video_player);


		// getExtras() is read without a null check, so the starting intent must carry these
		// extras.
		mIndex = getIntent().getExtras().getInt("index");
		mbShowComment = getIntent().getExtras().getBoolean("comment");
		mWeizhanUrl = getIntent().getExtras().getString("weizhanUrl", "");
		mApi = (AppApiImpl) App.getInstance().getApi();
		mediaController = new CustomMediaController(this);
		mAnchor =  (ViewGroup) findViewById(R.id.videoSurfaceContainer);
		mediaController.setAnchorView(mAnchor);
		mediaController.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(mediaController);
		mVideoView.setDefaultMediaController(mediaController);
		mVideoView.requestFocus();
		
        DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mWidth = displaymetrics.widthPixels;
        // The video area is 4:3 over the screen width less 20 pixels; for a 1080-pixel-wide screen
        // that is (1080 - 20) * 0.75 = 795 pixels high.
        float fheight = (float)(mWidth - 20) * (3.0f/4.0f);
        mHeight = (int)fheight;
        ViewGroup.LayoutParams lp = mAnchor.getLayoutParams();
		lp.height = (int)fheight;
		mAnchor.setLayoutParams(lp);	
		
		mVideoView.setDimensions(mWidth,  mHeight);
		mVideoView.setVideoViewStateListener(this);
		
		// Preparation follows setVideoURI in Uplist or in the play button; playback starts only
		// here, after the poster and play button are hidden.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer paramMediaPlayer) {
				if(mLoading != null && mLoading.isShowing())
				{
					mLoading.dismiss();
				}
				
				mPlayVide0btn.setVisibility(View.GONE);
				mPosterImagView.setVisibility(View.GONE);
				mVideoView.start();
			}
		});
		// Clearing mbPlaying lets the play button load the clip again after it ends.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer paramMediaPlayer)
			{
				mbPlaying = false;
			}
		});

		// Clears mbPlaying so the play button can retry after a failure.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(mLoading != null && mLoading.isShowing())
				{
					mLoading.dismiss();
				}

				Toast.makeText(DemandVideoActivity.this, "play failed",
						Toast.LENGTH_LONG).show();
				
				mbPlaying = false;
				return false;
			}
		});
		
		mPosterImagView = (ImageView)findViewById(R.id.psoter_imagveo);
		mPlayVide0btn = (ImageView)findViewById(R.id.player_imagveo);
		// Ignored while a clip is loading or playing, or before GetData has found a URL; otherwise
		// it sets the first URL again and waits for onPrepared.
		mPlayVide0btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!mbPlaying && !videoPlay.isEmpty())
				{
					mVideoView.setVideoURI(Uri.parse(videoPlay.get(0)));
					mbPlaying = true;
				}

			}
		});
	
		mLoading = CustomeProgressDialog.show(DemandVideoActivity.this,
				"视频正在加载中...");
		
		// The fragment gets a videoId only when comments are enabled; otherwise it receives empty
		// arguments and the input row is hidden.
		mvc = new VideoCommentsFragment();
		Bundle args = new Bundle();
		if(mbShowComment)
		{
			// 提供数据
			args.putInt("videoId", mIndex);
		}
		else
		{
			findViewById(R.id.commandInput).setVisibility(View.INVISIBLE);
		}
		
		mvc.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.Comments_container, mvc)
				.commit();

		// Starts the fetch before the remaining views are bound; this works only because the
		// result comes back through myHandlers on the main thread after onCreate has returned.
		loadDataFromURL();

		mTxtContent = (EditText)findViewById(R.id.comments_comment_edit);

		mCommentAmount = (TextView)findViewById(R.id.comment_amount);

		
		mPostCommentBtn = (TextView)findViewById(R.id.comments_comment_collect);
		mPostCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is cleared before the task runs; if the post fails, onPostExecute puts
				// the text back.
				if (misUploading == false) {
					String comment = mTxtContent.getText().toString();
					if(!comment.isEmpty())
					{
						mTxtContent.setText("");
						new SyncPostCommentsTask(mIndex,
								comment, false).execute();
					}
				}
			}
		});

		mStretchBtn = (ImageView) findViewById(R.id.video_summary_stretch);
		mSummaryZone = (LinearLayout) findViewById(R.id.Content_Summary_Zone);
		mStretchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				misStretch = !misStretch;
				if (misStretch){
					mSummaryZone.setVisibility(View.VISIBLE);
					mStretchBtn.setBackgroundResource(R.drawable.expand);
				}else{
					mSummaryZone.setVisibility(View.GONE);
					mStretchBtn.setBackgroundResource(R.drawable.contract);
				}
			}
		});

		mFavBtn = (ImageView) findViewById(R.id.demand_video_fav);
		mFavBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The icon flips at once, before the server answers, and the new state is not
				// checked against the reply here.
				misFaved = !misFaved;
				if (misFaved){
					mFavBtn.setBackgroundResource(R.drawable.video_faved);
				}else{
					mFavBtn.setBackgroundResource(R.drawable.video_fav);
				}
				Thread th = new Thread(new Runnable() {

					@Override
					public void run()
					{
						// The favorite request runs off the main thread and reports through
						// myHandlers. It flags or unflags the node on the server.
						ClipFavorites.FavriteClip(DemandVideoActivity.this,myHandlers,mIndex,"视频");
					}
				});
				th.start();
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In full screen, Back only leaves full screen. Otherwise it finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mVideoView.isFullScreen()) {
				mVideoView.toggleFullScreen();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
	
	
	/**
	 * Runs on the worker thread started by loadDataFromURL. The list is cleared first, so a retry
	 * never plays a stale URL; a null reply posts NETWORK_BUSY.
	 */
	public void GetData()
	{
		videoPlay.clear();
		
		JSONObject jsonObject = mApi.httpGetJson(mApi.makeUrl("news_api/node/"+Long.toString(mIndex)+".json"));
		if(jsonObject == null)
		{
			myHandlers.sendEmptyMessage(NETWORK_BUSY);
		}
		try {
			JSONObject field = jsonObject.getJSONObject("field_video_app");
			// A node whose video field yields an empty string adds nothing, and Uplist then ends
			// the activity.
			String videoUrl = JsonHelper.getUndValue(field);
			if (!videoUrl.isEmpty()) {
				videoPlay.add(videoUrl);
			}
			
			field = jsonObject.optJSONObject("field_video_intro");
			if(null != field)
			{
				mSummary = JsonHelper.getUndValue(field);
			}
			mTitle = jsonObject.getString("title");
			// The favorite state is read only for a logged-in user; otherwise misFaved keeps its
			// current value.
			if (App.getInstance().getCurrentAccount() != null)
				misFaved = ClipFavorites.isFavorited(mIndex);
			
			field = jsonObject.optJSONObject("field_video_thumb");
			
			if(field != null)
			{
				String filepath = JsonHelper.getUndString(field, "uri");
						
						// Builds the poster URL from the API host and port plus only the last path
						// segment of the thumbnail uri, URL-encoded; a name "a b.jpg" becomes
						// "a+b.jpg" after the file directory.
						String SubUrl = "http://" + mApi.getServerHost() + ":"
								+ String.valueOf(mApi.getServerPort()) + "/sites/default/files/";
						     filepath = filepath.replace("//", "/");
							 int pos = filepath.lastIndexOf("/");
					         String name = filepath.substring(pos + 1,filepath.length());
					         String encodedName = URLEncoder.encode(name, "UTF-8");
                             SubUrl += encodedName;
					mPosterPath = SubUrl;
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Message 0 is sent once the node was read; Uplist tells when it has no video.
		if(jsonObject != null)
		{
			myHandlers.sendEmptyMessage(0);
		}
	}

	// play the first entry of the list; if the list is empty, exit
	public void Uplist() {
		if (!videoPlay.isEmpty()) {
			// Runs on the main thread from myHandlers code 0, so it may touch views; only the
			// first URL in videoPlay is ever used.
			String str  = videoPlay.get(0);
			Log.e("hy===url==", str);

			TextView VideoSummary = (TextView) findViewById(R.id.video_summary);
			VideoSummary.setText(mSummary);
		
			TextView VideoTitle = (TextView) findViewById(R.id.video_title);
			VideoTitle.setText(mTitle);
			
			mPosterImagView.setVisibility(View.VISIBLE);
			mFavBtn.setBackgroundResource(misFaved ? R.drawable.video_faved : R.drawable.video_fav);
			mbPlaying = false;
			// The poster stays visible over the video until onPrepared hides it.
			UtilHelp.LoadImageFormUrl(mPosterImagView, mPosterPath,null);
			
			
			mVideoView.initVideoTopCtrl(mTitle);
			// Setting the URI here begins preparation at once, so playback starts without a tap;
			// onPrepared completes it.
			mVideoView.setVideoURI(Uri.parse(videoPlay.get(0)));
			
			// open bodan record function
			singleRecord sr = new singleRecord();
			sr.id = mIndex;
			sr.url = str;
			sr.channelName = mTitle;
			sr.thumb = mPosterPath;

            // A play record is appended under the account id only when a user is logged in; guests
            // leave no history.
            Account curUser = App.getInstance().getCurrentAccount();
			if (null != curUser) {
                PlayRecords playRecords = App.getInstance().getPlayRecords();
				playRecords.AppendRecord(String.valueOf(App.getInstance().getCurrentAccount().id), sr);

				
			}
		} else {
			Toast.makeText(this, "未加载到视频内容", Toast.LENGTH_LONG).show();
			finish();
		}
		
	}
	
	/**
	 * Created while the activity is built on the main thread, so every message from the worker
	 * threads and the comment task is handled there.
	 */
	private Handler myHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Uplist();
			}	else if (msg.what == NETWORK_BUSY && !isFinishing()) {
				// A screen the user has left (finishing) shows no retry offer.
				AlertDialog adig = new AlertDialog.Builder(DemandVideoActivity.this)
						.setTitle("提示").setMessage("网络繁忙，是否重新加载数据.....？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								// Retry runs the whole fetch again on a new thread; the loading
								// dialog is left open for it.
								loadDataFromURL();

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								if (mLoading != null && mLoading.isShowing()) {
									mLoading.dismiss();
								}
								paramDialogInterface.cancel();
								finish();
							}
						}).create();
				adig.show();
			}
			else if(msg.what == NO_LOGON)
			{
				// Shown when a comment is posted without a login; confirming opens LoginActivity,
				// and the comment itself is restored by onPostExecute.
				AlertDialog adig = new AlertDialog.Builder(DemandVideoActivity.this)
						.setTitle("提示").setMessage("未登录，是否现在登录.....？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								Intent intent = new Intent();
								intent.setClass(DemandVideoActivity.this, LoginActivity.class);
								DemandVideoActivity.this.startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							}
						}).create();
				adig.show();
			}else if(msg.what == COMMEND_SUCESS)
			{
				Toast.makeText(DemandVideoActivity.this,"评论提交成功！！！",Toast.LENGTH_SHORT).show();

				// Refreshes the fragment's list after a successful post; the counter is updated
				// only through UpdateCommentCount.
				mvc.UpdateCommentList();
			}
			else if (msg.what == TOAST_MSG) {
				// it is a toast message handler
				Toast.makeText(DemandVideoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	
	/**
	 * Each call starts a new thread with no guard, so two quick retries can run GetData twice and
	 * the last result wins.
	 */
	public void loadDataFromURL(){
		
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				GetData();
			}
		});
		th.start();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the dialog if the activity ends before the clip is prepared or fails.
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
		
	}
	
	/**
	 * In full screen the video area takes the screen width as its height and the controller gets a
	 * share action; leaving full screen restores mHeight from onCreate.
	 */
	@Override
	public void ScreenChangeNotify(boolean isFullScreen) {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		if(isFullScreen)
		{
	        ViewGroup.LayoutParams lp = mAnchor.getLayoutParams();
			lp.height = displaymetrics.widthPixels;
			mAnchor.setLayoutParams(lp);
			
            // The forward button shares the same data that getBasicInfo builds, through
            // ThirdPartManager.
            mVideoView.getMediaPlayerController().setOnForwardListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					ThirdPartManager.Basic_Info info = getBasicInfo();
					ThirdPartManager.getInstance().Forward(DemandVideoActivity.this, info);
				}
			});
			 
		}
		else
		{
	        ViewGroup.LayoutParams lp = mAnchor.getLayoutParams();
			lp.height = mHeight;
			mAnchor.setLayoutParams(lp);	
			
			// Hides the comment input again when comments are off, so it stays hidden whatever
			// leaving full screen changed.
			if(!mbShowComment)
			{
				findViewById(R.id.commandInput).setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	@Override
	public void playNotify() {
				
	}

	@Override
	public void pauseNotify() {
				
	}

	/**
	 * Posts one comment for node mCommendId. The result goes to myHandlers as NO_LOGON, TOAST_MSG
	 * or COMMEND_SUCESS, and onPostExecute restores the text when the result is false.
	 */
	protected class SyncPostCommentsTask extends
			AsyncTask<String, String, Boolean> {

		int mCommendId;
		String mComment;
		private boolean bshowProcessBar;
		private long mBaseId;

		SyncPostCommentsTask(int CommendId, String Commnet,
				boolean showProcessBar) {
			mCommendId = CommendId;
			mComment = Commnet;
			bshowProcessBar = showProcessBar;
		}

		/**
		 * Nests the comment under comment_body, then und, then a one-item array, together with the
		 * node id, before the login check, then posts it to services/comment.
		 */
		public Boolean postCommendContent() {
           
			misUploading = true;

			JSONObject obj = UtilHelp.getJsonObject("", "");
			try {
				JSONObject arrObj = UtilHelp.getJsonObject("", "");
				JSONArray arrays = new JSONArray();
				JSONObject item = UtilHelp.getJsonObject("value", mComment);
				arrays.put(item);

				arrObj.put("und", arrays);
				obj.put("comment_body", arrObj);

				obj.put("nid", mCommendId);
				Log.e("commend", obj.toString());

				Account user = App.getInstance().getCurrentAccount();
				// Without a login nothing is sent; false makes onPostExecute put the comment back
				// in the box.
				if (null == user) {
					Message msg = myHandlers.obtainMessage(NO_LOGON);
					msg.what = NO_LOGON;
					myHandlers.sendMessage(msg);
					
				
					return false;
				}
				JSONObject jsonObject;
				try {
					// Any exception from the post or the parse shows the failure toast and returns
					// false, which restores the comment.
					jsonObject = JsonHelper.jsonParse(JsonHelper.httpPost(DemandVideoActivity.this, mApi.makeUrl("services/comment"), obj));
					Log.d("postCommendContent======", jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = myHandlers.obtainMessage(TOAST_MSG, "评论提交失败！！！");
					myHandlers.sendMessage(msg);
					return false;
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
            
			Message msg = myHandlers.obtainMessage(COMMEND_SUCESS);
			msg.what = COMMEND_SUCESS;
			myHandlers.sendMessage(msg);
			return true;
		}
		

		@Override
		protected Boolean doInBackground(String... strings) {
					return postCommendContent();
		}

		@Override
		public void onPostExecute(Boolean res) {
			// This runs on the main thread once the post finishes, whatever the result, and allows
			// the next post. A comment that was not posted goes back into the box.
			misUploading = false;
			if (!res) {
				mTxtContent.setText(mComment);
			}
		}
	}

	ThirdPartManager.Basic_Info getBasicInfo() {
		ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
		info.title = mTitle;
		info.type = ThirdPartManager.Url_Type.WebPage;
		// The share link swaps "www" for "m" in the API base URL, drops everything from the last
		// slash, then appends mWeizhanUrl and the node id; with an empty mWeizhanUrl the id
		// follows the trimmed base directly.
		String SubUrl = mApi.getBaseUrl().replace("www", "m");
		int pos = SubUrl.lastIndexOf("/");
		SubUrl = SubUrl.substring(0, pos);
		SubUrl += mWeizhanUrl;
		SubUrl += mIndex + "";
		info.thumb = mPosterPath;
		info.url = SubUrl;
		info.disc = mSummary;
		return info;
	}


    /**
     * Filled by GetData on the worker thread and read on the main thread after message 0; it holds
     * at most one URL per load.
     */
    private ArrayList<String> videoPlay = new ArrayList<String>();

	/**
	 * Created in onCreate and told to reload its list after each successful post.
	 */
	private VideoCommentsFragment mvc;

	
	
}
