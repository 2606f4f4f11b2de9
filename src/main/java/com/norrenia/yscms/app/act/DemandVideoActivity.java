/*
 * Plays one on-demand or live video node. onCreate reads the node index and a thumbnail from the
 * launching intent, sizes the player container to a 4:3 box from the screen width, and requests
 * the node's JSON through getMainThreadData. pareseData fills the stream list, summary, thumbnail,
 * title and share text from the reply, then posts message 0 to myHandlers, whose handler runs
 * Uplist to show the text, start videoPlayer on the first stream and append a play record. The
 * favourite and share buttons read the fields that parsing fills, so what they send depends on
 * whether the reply has been parsed. addVideoPlayerToContainer and
 * addVideoPlayerToFullScreenContainer move the player between the portrait and full-screen
 * layouts.
 */
package com.norrenia.yscms.app.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.videoijkplayer.VideoPlayView;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.business.ClipFavorites;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.app.business.PlayRecordsManager;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.ui.LoginActivity;
import com.norrenia.yscms.ui.singleRecord;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemandVideoActivity extends AbsVideoActivity {
	private static final String TAG = "DemandVideoActivity......";
    /**
     * Node id from the "index" extra; it goes into the node URL, the favourite call, the share URL
     * and each play record.
     */
    private int mIndex;
	private String mType;
    private String mSource;
    private String mThumb;
    private String mTitle;
    /**
     * Message code posted by postComments after a successful upload; myHandlers answers it with a
     * toast.
     */
    private static final int COMMEND_SUCESS = 44;
    ImageButton mShareBtn;
    /**
     * Stream URLs in the order pareseData finds them, video fields before live fields. Uplist
     * plays only element 0, and an empty list makes the activity close.
     */
    private ArrayList<String> videoPlay = new ArrayList<String>();
    private String mSummary;
    private TextView mPostCommentBtn;
    private EditText mTxtContent;
    private float mRate;
    private FrameLayout fullScreenLayout;
    private View portraitLayout;
    private CustomeProgressDialog mLoading;
    private final int NETWORK_BUSY = 34;
    private LinearLayout mSummaryZone;
    private ImageView mStretchBtn;
    /**
     * Both are replaced in onCreate by the screen width in pixels and three quarters of it.
     */
    int mWidth = -1;
    int mHeight = -2;
    ViewGroup mAnchor;
    private Context context;
    private ImageView mFavBtn;
    private ImageView mLikeBtn;
    /**
     * Share description built by appending every field_news_intro value; it starts empty so the
     * first append adds no "null" text.
     */
    String mInfo = "";
    private final int TOAST_MSG = 22;
    private final int commentInitalDone = 33;
    /**
     * True from the start of postComments until either request callback runs.
     */
    private Boolean misUploading = false;
    /**
     * Starts true to match the summary zone being shown; each click on mStretchBtn flips it and
     * the zone's visibility.
     */
    private Boolean misStretch = true; //拉伸
    private Boolean misFaved = false; //收藏
    private Boolean misLiked = false; //点赞
    private static final int NO_LOGON = 17;
    private TextView mCommentAmount;

    /**
     * Does nothing until onCreate has looked up mCommentAmount.
     */
    public void UpdateCommentCount(int amount)
    {
        if(this.mCommentAmount != null)
        {
            this.mCommentAmount.setText( String.valueOf(amount));
        }
    }

    /**
     * Created on the thread that builds the activity, so its messages run on the UI thread. Code 0
     * starts playback, NETWORK_BUSY offers a reload, NO_LOGON offers the login screen, and
     * COMMEND_SUCESS and TOAST_MSG show toasts.
     */
    private  Handler  myHandlers= new Handler()
    {
    	public void handleMessage(Message msg){
    		if(msg.what ==0)
    		{
    			Uplist();
    		}
    		else if(msg.what == NETWORK_BUSY)
    		{
    			AlertDialog adig = new AlertDialog.Builder(DemandVideoActivity.this)
    			.setTitle("提示")
    			.setMessage("网络繁忙，是否重新加载数据.....？")
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retrying repeats the whole node request, including a new loading dialog.
						DemandVideoActivity.this.loadDataFromURL();
						
					}
    			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						
					}
				}).create();
    			adig.show();
    		}
    		else if(msg.what == NO_LOGON)
            {
                AlertDialog adig = new AlertDialog.Builder(DemandVideoActivity.this)
                        .setTitle("提示")
                        .setMessage("未登录，是否现在登录.....？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(DemandVideoActivity.this,LoginActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
                adig.show();
            }
    		else if(msg.what == COMMEND_SUCESS)
    		{
    		    Toast.makeText(DemandVideoActivity.this, "评论提交成功！！！", Toast.LENGTH_SHORT).show();
    		}
    		else if(msg.what == TOAST_MSG)
    		{
    			// Senders must put the text in msg.obj, since toString is called on it without a
    			// null check.
    			Toast.makeText(DemandVideoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
    		}
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_vedio_player_app);
        context = this;

        Bundle bundle = this.getIntent().getExtras();
        // A missing "index" extra makes Bundle.getInt return 0.
        mIndex = bundle.getInt("index");
	    // Fallback thumbnail; pareseData replaces it when the reply carries a thumbnail uri.
	    mThumb = bundle.getString("thumb");
        mAnchor = (ViewGroup) findViewById(R.id.videoSurfaceContainer);
        portraitLayout = findViewById(R.id.portraint_layout);
        fullScreenLayout = (FrameLayout) findViewById(R.id.full_screen_layout);
		DisplayMetrics _displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(_displaymetrics);
		this.mWidth = _displaymetrics.widthPixels;
		// A screen 1080 px wide gives 1080 * 0.75 = 810 px of height.
		float fheight = this.mWidth *(3/4f);
		this.mHeight = (int)fheight;

        ViewGroup.LayoutParams params = mAnchor.getLayoutParams();
        // Without existing params, full-width RelativeLayout params are made; otherwise only the
        // height changes, so the params keep the type the parent set.
        if(params == null)
        {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
        }
        else
        {
            params.height = mHeight;
        }
        mAnchor.setLayoutParams(params);

		Bundle _bundle = new Bundle();
		_bundle.putInt("videoId", mIndex);

		loadDataFromURL();
		mTxtContent = (EditText) findViewById(R.id.comments_comment_edit);
		mCommentAmount = (TextView) findViewById(R.id.comment_amount);

		mPostCommentBtn = (TextView) findViewById(R.id.comments_comment_collect);

		mPostCommentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commenting is disabled for now
				Toast.makeText(DemandVideoActivity.this, "评论暂未开启!!", Toast.LENGTH_SHORT).show();

			}
		});

		mStretchBtn = (ImageView) findViewById(R.id.video_summary_stretch);
		mSummaryZone = (LinearLayout) findViewById(R.id.Content_Summary_Zone);
		
		// Hiding uses GONE so the summary frees its space.
		mStretchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				misStretch = !misStretch;
				if (misStretch) {
					mSummaryZone.setVisibility(View.VISIBLE);
					mStretchBtn.setBackgroundResource(R.drawable.expand);
				} else {
					mSummaryZone.setVisibility(View.GONE);
				}
			}
		});

		mFavBtn = (ImageView) findViewById(R.id.demand_video_fav);
		mFavBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both ways call ClipFavorites, which flags the node or, when it is already flagged,
				// unflags it.
				misFaved = !misFaved;
				if (misFaved) {
					mFavBtn.setBackgroundResource(R.drawable.video_faved);   //修改为星星
					ClipFavorites.FavriteClip(DemandVideoActivity.this, myHandlers, mIndex, (ImageView) v,ClipFavorites.EnumClip.CLIP_VIDEO);
				} else {
					mFavBtn.setBackgroundResource(R.drawable.video_fav);
					ClipFavorites.FavriteClip(DemandVideoActivity.this, myHandlers, mIndex, (ImageView) v,ClipFavorites.EnumClip.CLIP_VIDEO);
				}
			}
		});

        mShareBtn = (ImageButton) findViewById(R.id.demad_share_btn);
        mShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
                info.title = mTitle;
                info.type = ThirdPartManager.Url_Type.WebPage;
                // The share link comes from the session for the node index; title, thumbnail and
                // description come from the parsed fields or the intent thumbnail.
                String server = App.getInstance().getmSession().getShareUrl(mIndex);
                info.thumb = mThumb;
                info.url = server;
                info.disc = mInfo;
                ThirdPartManager.getInstance().Forward(DemandVideoActivity.this, info);

            }
        });
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void addVideoPlayerToContainer(VideoPlayView videoPlayer) {
        // The player is inserted only when it is not already child 0, which keeps a single player
        // view here; the visibility swap runs either way.
        if (mAnchor != null && !(mAnchor.getChildAt(0) instanceof VideoPlayView)) {
            mAnchor.addView(videoPlayer, 0);
        }
        portraitLayout.setVisibility(View.VISIBLE);
        fullScreenLayout.setVisibility(View.GONE);
    }

    @Override
    public void addVideoPlayerToFullScreenContainer(VideoPlayView videoPlayer) {
        // Same guard as the portrait container, applied to the full-screen frame.
        if (fullScreenLayout != null && !(fullScreenLayout.getChildAt(0) instanceof VideoPlayView)) {
            fullScreenLayout.addView(videoPlayer, 0);
        }
        portraitLayout.setVisibility(View.GONE);
        fullScreenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Full screen is judged by landscape orientation, not by which container holds the player.
     */
    private boolean isFullScreen(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back returns the player to portrait instead of leaving the screen.
        if(isFullScreen())
        {
            videoPlayer.switchScreen();
        }
        else
        {
            finish();
        }
    }


    private void getMainThreadData()
    {
        // The dialog is skipped once the activity is finishing; the callbacks test mLoading for
        // null because it may never have been made.
        if (context != null && !DemandVideoActivity.this.isFinishing()) {
            mLoading = CustomeProgressDialog.show(context, "加载中...");
        }

        // For mIndex 42 this is the base URL followed by "/news_api/node/42.json".
        String url = App.getInstance().getmSession().getBaseUrl() + "/news_api/node/" + Long.toString(mIndex) + ".json";
        DataRequest.HttpParams params = new DataRequest.HttpParamsBuilder()
                .setUrl(url)
                .setToken(App.getInstance().getCurrentToken())
                .build();
        new DataRequest<String>(this) {
            @Override
            public String jsonToBean(JSONObject json) {
                // Parsing fills fields as a side effect and returns null, so the callbacks only
                // dismiss the dialog, and close the screen when no URL was found. Playback is
                // started by the message that pareseData posts.
                pareseData(json);
                return null;
            }
        }.getData(params, false).setCallback(new DataRequest.DataCallback<String>() {
            @Override
            public void onSuccess(boolean isAppend, String data) {
                if (DemandVideoActivity.this.mLoading != null)
                    mLoading.dismiss();
                // No URL found means no message was posted: Uplist shows the toast and closes.
                if (videoPlay.isEmpty())
                    Uplist();
            }

            @Override
            public void onFail(ApiException e) {

                if (DemandVideoActivity.this.mLoading != null)
                    mLoading.dismiss();
                // On failure the same check runs, so a node with no streams parsed still closes
                // the screen.
                if (videoPlay.isEmpty())
                    Uplist();
            }
        });
    }

    /**
     * Each field read here is an object whose "und" array holds items with a "value" or "uri". Any
     * exception stops parsing, but fields already filled stay set and streams already found still
     * trigger playback, because the check after the catch runs regardless.
     */
    private void pareseData(JSONObject jsonObject)
    {
        try {
            //视频
            JSONObject videoObj  = jsonObject.optJSONObject("field_video_app");
            // field_media_andorid_url is used only when field_video_app is absent.
            if(videoObj == null)
            {
                videoObj = jsonObject.optJSONObject("field_media_andorid_url");
            }
            if(videoObj != null)
            {
                JSONArray result = videoObj.getJSONArray("und");
                if(result != null)
                {
                    for(int i=0; i <result.length(); ++i)
                    {
                        JSONObject item = (JSONObject)result.get(i);
                        String url = item.getString("value");
                        // Only the text after the last '&' is kept: "x&y&z" gives "z", and a value
                        // without '&' stays whole.
                        String[] arry = url.split("&");
                        int nCount = arry.length;
                        url = arry[nCount -1];
                        this.videoPlay.add(url);
                    }
                }
            }


            //直播
            JSONObject liveObj = jsonObject.optJSONObject("field_live_tv_app");
            // Live streams are appended after video streams, so a video stream plays first when
            // both are present.
            if(liveObj != null)
            {
                JSONArray resultlive = liveObj.getJSONArray("und");
                if(resultlive != null)
                {
                    for(int i=0; i <resultlive.length(); ++i)
                    {
                        JSONObject item = (JSONObject)resultlive.get(i);
                        String url = item.getString("value");
                        String[] arry = url.split("&");
                        int nCount = arry.length;
                        url = arry[nCount -1];
                        this.videoPlay.add(url);
                    }
                }
            }

            //视频简介
            JSONObject intro = jsonObject.optJSONObject("field_video_intro");
            if(intro != null)
            {
                JSONArray intro_result = intro.getJSONArray("und");
                if(intro_result != null)
                {
                    JSONObject item = (JSONObject)intro_result.get(0);
                    mSummary = item.getString("value");
                }
            }

            //直播简介
            JSONObject intros = jsonObject.optJSONObject("field_live_inrto");
            // Only the first item is read; a live intro overwrites a video intro when both are
            // present.
            if(intros != null)
            {
                JSONArray intro_result = intros.getJSONArray("und");
                if(intro_result != null)
                {
                    JSONObject item = (JSONObject)intro_result.get(0);
                    mSummary = item.getString("value");
                }
            }
            //缩略图

           String url = UtilHelp.getStringByName("field_video_thumb", "uri", jsonObject);
	        if(url!=null && !url.isEmpty())
	        {
	            String value = App.getInstance().getBaseUrl()+"/sites/default/files/";
	            url = url.replace("//", "/");
	            int index = url.lastIndexOf("/");
	            String name =url.substring(index+1,url.length());
	            value = value + URLEncoder.encode(name, "UTF-8");
	            mThumb = value;

	        }

            url = UtilHelp.getStringByName("field_live_thumb", "uri", jsonObject);
            // A live thumbnail overwrites a video thumbnail when both are present.
            if(url!=null && !url.isEmpty())
            {
                String value = App.getInstance().getBaseUrl()+"/sites/default/files/";
                url = url.replace("//", "/");
                int index = url.lastIndexOf("/");
                String name =url.substring(index+1,url.length());
                value = value + URLEncoder.encode(name, "UTF-8");
                mThumb = value;
            }

            //标题
	        this.mTitle = jsonObject.getString("title");

            //type
	        this.mType = jsonObject.getString("type");

	        if(!jsonObject.isNull("field_news_intro"))
	        {
	            JSONObject info = jsonObject.optJSONObject("field_news_intro");
	            if( info != null)
	            {
	                JSONArray results = info.getJSONArray("und");
	                if(results!=null)
	                {
	                    for(int i=0; i<results.length(); ++i)
	                    {
	                        JSONObject item = (JSONObject)results.get(i);
	                        this.mInfo +=item.getString("value");
	                    }
	                }
	            }
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!this.videoPlay.isEmpty())
        {
        	// Playback is posted to the handler rather than called here, so Uplist runs on the UI
        	// thread.
        	this.myHandlers.sendEmptyMessage(0);
        }
    }

	public void GetData() {
	}
	
	/**
	 * Needs videoPlay filled. It sets the summary and title views, starts videoPlayer on the first
	 * URL and, for a logged-in account, records the play; with no URL it shows a toast and
	 * finishes.
	 */
	public void Uplist()
	{
		if(!videoPlay.isEmpty())
		{
			String url = this.videoPlay.get(0);
			Log.e("hy===url==", url);
			Uri.parse(url);
	
            TextView VideoSummary = (TextView) findViewById(R.id.video_summary);
            VideoSummary.setText(mSummary);

            TextView VideoTitle = (TextView) findViewById(R.id.video_title);
            VideoTitle.setText(this.mTitle);

            videoPlayer.start(url);
            Account curUser = App.getInstance().getCurrentAccount();
            if (curUser != null) {
                singleRecord sr = new singleRecord();
                sr.id = mIndex;
                sr.url = url;
                sr.channelName = mTitle;
                sr.thumb = mThumb;
                // Records are keyed by the account id as a string and store the index, stream URL,
                // title and current thumbnail.
                PlayRecordsManager.getInstance().getPlayRecords().AppendRecord(String.valueOf(App.getInstance().getCurrentAccount().id), sr);
            }
		}
		else
		{
			Toast.makeText(this, "未加载到视频内容" , Toast.LENGTH_LONG).show();
			this.finish();
		}
	}
	
	public void loadDataFromURL() {
		this.getMainThreadData();
	}
	
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
	
	/**
	 * Builds a body whose "comment_body" holds an "und" array with one item made from "value" and
	 * the text, plus "nid" set to the node id, then posts it for a logged-in account.
	 */
	protected void postComments(int mCommendId, String mComment)
    {
        misUploading = true;

	    JSONObject obj = UtilHelp.getJsonObject("", "");
	    try
        {
            JSONObject arrObj = UtilHelp.getJsonObject("", "");

            JSONArray arrays = new JSONArray();
            JSONObject item = UtilHelp.getJsonObject("value", mComment);
            arrays.put(item);

            arrObj.put("und", arrays);
            obj.put("comment_body", arrObj);
            obj.put("nid", mCommendId);

            Log.e("commend", obj.toString());
            final Account user = App.getInstance().getCurrentAccount();
            // Without an account no request is sent; NO_LOGON makes the handler offer the login
            // screen.
            if(user ==null)
            {
                Message msg = myHandlers.obtainMessage(NO_LOGON);
                msg.what = NO_LOGON;
                myHandlers.sendMessage(msg);
            }
            else
            {
                String url =  App.getInstance().getmSession().makeUrl("services/comment");
                DataRequest.HttpParams httpParams = new DataRequest.HttpParamsBuilder().setUrl(url).setJsonParams(obj).setToken(null).build();
                new DataRequest<Boolean>(context) {
                    @Override
                    public Boolean jsonToBean(JSONObject json) {
                        // Any non-null reply with non-empty text counts as success.
                        return (json == null || TextUtils.isEmpty(json.toString())) ? false : true;

                    }
                }.getData(httpParams, false).setCallback(new DataRequest.DataCallback<Boolean>() {

                    @Override
                    public void onSuccess(boolean isAppend, Boolean data) {
                        misUploading = false;
                        if(data)
                        {
                            Message msg = myHandlers.obtainMessage(COMMEND_SUCESS);
                            msg.what = COMMEND_SUCESS;
                            myHandlers.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFail(ApiException e) {
                        // A failure only clears the flag; no message is posted.
                        misUploading = false;
                    }
                });
            }

        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
