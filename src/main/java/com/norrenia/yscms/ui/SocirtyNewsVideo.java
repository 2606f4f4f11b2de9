/*
 * Plays the first video attached to a news node whose index arrives in the "index" intent extra.
 * onCreate wires a MediaController to the VideoView, shows a loading dialog and calls
 * loadDataFromURL. That method runs GetData on a worker thread, which fills videoPlay from the
 * node's JSON and reports through myHandlers. Message 0 dismisses the loading dialog and calls
 * Uplist to start playback. NETWORK_BUSY offers a retry that calls loadDataFromURL again.
 */
package com.norrenia.yscms.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.CustomeProgressDialog;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocirtyNewsVideo extends FragmentActivity{

	public App       mApp;
	public AppApiImpl mApi;
	private CustomeProgressDialog mLoading;
	/**
	 * The worker thread writes this list and the main thread reads it in Uplist, only after
	 * message 0 arrives. It is created in the constructor, so it exists before any load.
	 */
	private ArrayList<String> videoPlay;
    private int      mIndex;
    private  MediaController     mediaController;
    private static final String TAG="SocirtyNewsVideo......";
    /**
     * Handler codes: 0 means the request returned data, and NETWORK_BUSY means httpGet threw.
     */
    private final int NETWORK_BUSY=0x22;
    private VideoView mVideoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socirtynews_video);
		mVideoView=(VideoView) findViewById(R.id.socirtyNews_video_player);
		// getExtras() must be non-null, so the starting intent has to carry extras. A missing
		// "index" key reads as 0.
		mIndex=getIntent().getExtras().getInt("index");
		mApi=(AppApiImpl) App.getInstance().getApi();
		mediaController=new MediaController(this);
		mediaController.setAnchorView(mVideoView);
		mediaController.setMediaPlayer(mVideoView);
		// The dialog stays up until message 0, a playback error, the retry dialog's cancel, or
		// onDestroy dismisses it.
		mLoading = CustomeProgressDialog.show(this, "视频正在加载中...");
		loadDataFromURL();
	}	
	
  /**
   * Runs on a worker thread. A network failure posts NETWORK_BUSY, and the parse of the null
   * stream then fails, leaving the list empty. Otherwise message 0 is sent, and Uplist tells when
   * no URL was found.
   */
  public void GetData(){
	  // Clearing first keeps a retry from adding URIs on top of an earlier partial result.
	  videoPlay.clear();
	InputStream	inputStream = null;
	try{
	  // The index becomes the last path part, so index 15 requests "news_api/node/15".
	  inputStream=mApi.httpGet(mApi.makeUrl("news_api/node/"+Long.toString(mIndex)));
	}catch (ApiException e) {
		e.printStackTrace();
		myHandlers.sendEmptyMessage(NETWORK_BUSY);
	}
	  JSONObject jsonObject = null ;
	 try {
	     jsonObject=mApi.jsonParse(inputStream);
	} catch (ApiException e) {
		  e.printStackTrace();
	} 
	 try{//解析视频数据
		// The expected shape is {"field_videos":{"und":[{"uri":...},...]}}. A missing key throws,
		// and the catch keeps any URIs added before the failure.
		JSONObject obj=jsonObject.getJSONObject("field_videos");
		JSONArray  mJSONArray=obj.getJSONArray("und");
		if(mJSONArray!=null){
			for (int jk = 0; jk < mJSONArray.length(); jk++) {
				   String url= ((JSONObject)mJSONArray.get(jk)).getString("uri");
				   videoPlay.add(url);
			}
			   
		}
	 }catch(Exception e){
		 e.printStackTrace();
	 }
	 // When the request failed, only NETWORK_BUSY goes out, so Uplist cannot close the screen
	 // before the user answers the retry dialog.
	 if(inputStream != null){
		 myHandlers.sendEmptyMessage(0);
	 }
	}

	public void  Uplist(){
		if(!videoPlay.isEmpty()){
			// Only the first URI is played, even when the node lists several.
			String str=	videoPlay.get(0);
			Log.e("hy===url==",str);
			mVideoView.setVideoURI(Uri.parse(str));
			mVideoView.setMediaController(mediaController);
			mVideoView.requestFocus();
			// Playback starts from onPrepared because VideoView prepares the source asynchronously
			// after setVideoURI.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.e("SocirtyNewsVideo", "==onPrepared==");
					mVideoView.start();
				}
			});
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.e("SocirtyNewsVideo", "==onComplate==");
				}
			});
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if(mLoading!=null&&mLoading.isShowing()){
						mLoading.dismiss();
					}
					// Any playback error closes the screen after the loading dialog is dismissed.
					finish();
					return false;
				}
			});
		}else{
			Toast.makeText(this, "未加载到视频内容", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so Uplist and the dialogs run on the UI thread.
	 */
	private Handler    myHandlers=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
			if(mLoading!=null&&mLoading.isShowing()){
				mLoading.dismiss();
			}
			Uplist();
			}else if(msg.what==NETWORK_BUSY && !isFinishing()){
				// A screen the user has left (finishing) shows no retry offer.
			    AlertDialog	adig = new AlertDialog.Builder(SocirtyNewsVideo.this)
				.setTitle("提示")
				.setMessage("网络繁忙，是否重新加载数据.....？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading dialog was not dismissed for NETWORK_BUSY, so it stays
						// visible while the worker runs again.
						loadDataFromURL();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mLoading!=null&&mLoading.isShowing()){
							mLoading.dismiss();
						}
						dialog.cancel();
						finish();
					}
				})
				.create();
				adig.show();
			}
			
		}
	};
	
	public void loadDataFromURL() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetData();
			}
		}).start();
	}
	
	public  SocirtyNewsVideo(){
		videoPlay=new ArrayList<String>();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This covers the case where the activity is destroyed before any message dismisses the
		// dialog.
		if(mLoading!=null&&mLoading.isShowing()){
			mLoading.dismiss();
		}
	}
	
}
