/*
 * Shows the video attached to one news node. onCreate reads the node index, shows a loading dialog
 * and calls loadDataFromURL, whose worker thread runs GetData to fetch the node's JSON and fill
 * videoPlay. GetData answers only through myHandlers, so its results are handled on the UI thread:
 * message 0 hands the list to Uplist, which plays the first address, and NETWORK_BUSY offers a
 * reload or leaves.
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

public class LivelihoodNewsVideo extends FragmentActivity {
	private final int NETWORK_BUSY=34;
    
    public AppApiImpl mApi;
    private int mIndex;
    private VideoView mVideoView;
    private MediaController mediaController;
    private CustomeProgressDialog mLoading;
	public App mApp;
	private static final String TAG = "LivelihoodNewsVideo......";
	
	/**
	 * Playable addresses in the order of the node's und array; GetData clears and refills it on
	 * the worker, and Uplist reads it only after message 0 arrives.
	 */
	private ArrayList<String> videoPlay = new ArrayList<String>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.livelihood_ynews_video);
         
        mVideoView = (VideoView)findViewById(R.id.livelihood_news_video_player);
 	    // getExtras() is used without a null check, so the launching intent must carry an int
 	    // extra "index" naming the node to fetch.
 	    mIndex = getIntent().getExtras().getInt("index");
 	    			
	    this.mApi = (AppApiImpl) App.getInstance().getApi();
	    
	    mediaController = new MediaController(this);
	    mediaController.setAnchorView(mVideoView);
	    mediaController.setMediaPlayer(mVideoView);
	
		// Stays up until message 0 arrives, playback fails, the user cancels the retry dialog or
		// the activity is destroyed.
		mLoading =  CustomeProgressDialog.show(this, "视频正在加载中...");
		loadDataFromURL();	
	
    }
    
    /**
     * Created as an instance field, so it binds to the main looper the activity is built on, and
     * its cases run there even when GetData sends from the worker.
     */
    private Handler myHandlers = new Handler(){
    	public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mLoading != null && mLoading.isShowing())
					mLoading.dismiss();
				Uplist();		
				break;
				 case NETWORK_BUSY:                     
					 // a screen the user has left (finishing) shows no retry offer
					 if (isFinishing())
						 break;
					 AlertDialog adig=new AlertDialog.Builder(LivelihoodNewsVideo.this) 
			         .setTitle("提示") 
			         .setMessage("网络繁忙，是否重新加载数据.....？") 
			         .setPositiveButton(        
			                 "确定",          
			                             new android.content.DialogInterface.OnClickListener() {                                 
			                                 @Override                                                                          
			                                 public void onClick(                                                               
			                                         DialogInterface paramDialogInterface,                                      
			                                         int paramInt) {       
			                                	 // A fresh worker starts, and the loading dialog from
			                                	 // onCreate is still showing, so it covers the retry
			                                	 // too.
			                                	 loadDataFromURL();
			                                 }
			                             }            
			         )
			         
			         .setNegativeButton( 
			                 "取消",           
			                             new android.content.DialogInterface.OnClickListener() { 
			                                 @Override 
			                                 public void onClick(                                                               
			                                         DialogInterface paramDialogInterface,                                      
			                                         int paramInt) {                                                            	 
			                                	 if (mLoading!= null && mLoading.isShowing())
			           							mLoading.dismiss();
			                                	 paramDialogInterface.cancel();  
			                                	 finish();              
			                                 }
			                             }
			         ).create();
			         adig.show();
			         break;
			}
		} 
    };
     
    /**
     * Example: index 42 requests news_api/node/42.json through makeUrl, and a field_videos.und
     * array with two entries leaves two addresses. A failed request sends NETWORK_BUSY and no
     * message 0 follows, since iStream stays null.
     */
    public void GetData() {
    	String url = null;
    	JSONArray result = null;
    	videoPlay.clear();
    	InputStream iStream = null;
		JSONObject node = null;
		try {
			Log.e("LivelihoodNewsVideo==", ""+Long.toString(mIndex));
			url = mApi.makeUrl("news_api/node/" + Long.toString(mIndex)+ ".json");
			iStream = mApi.httpGet(url);
		} catch (ApiException e) {
			e.printStackTrace();
			myHandlers.sendEmptyMessage(NETWORK_BUSY);
		}
		try {
			node = mApi.jsonParse(iStream);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		// The inner catch stops the loop at a bad entry but keeps addresses already added; the
		// outer one covers a node without field_videos, leaving the list empty.
		try {
			JSONObject videos = node.getJSONObject("field_videos");	
		    try {
		    	result = videos.getJSONArray("und");
		    if (result != null) {
		       for(int i =0;i<result.length();i++){
		    	   JSONObject video=(JSONObject) result.get(i);		    
		    	   	String uri = video.getString("uri");
		    	   	// the playable address is the last '&'-separated part of the uri
		    	   	String[] parts = uri.split("&");
		    	   	// For a uri "a&b&c" this keeps "c"; a uri with no '&' is kept whole.
		    	   	videoPlay.add(parts[parts.length-1]);
		       }
            }
		   } catch (Exception e){
			   e.printStackTrace();
		   }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// once the node was read, Uplist plays its video or tells that it has none
		if(iStream != null)
		myHandlers.sendEmptyMessage(0);
    }

    /**
     * Runs only on the main thread through message 0. Only the first address is played, and an
     * empty list shows a toast and closes the screen.
     */
    public void Uplist(){
    	if(!videoPlay.isEmpty()){	 		
	 		String str = videoPlay.get(0);
	 		Log.e("hy===url==", str);
	 		mVideoView.setVideoURI(Uri.parse(str));
	 		mVideoView.setMediaController(mediaController);  
	 		mVideoView.requestFocus(); 		
		    // Playback begins by itself once the media is prepared, without the user pressing
		    // play.
		    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {			
		 			@Override
		 			public void onPrepared(MediaPlayer arg0) {	 		    
		 				Log.e("LivelihoodNewsVideo", "==onPrepared==");	
		 				mVideoView.start();	
		 			}
		    });	    
		    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
	 				    Log.e("LivelihoodNewsVideo", "==onComplate==");
	 				    
					}
			});  
		    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mLoading != null && mLoading.isShowing())
						mLoading.dismiss();
					// Returning false leaves the error to VideoView's own handling, which reports
					// it to the user.
					return false;
				}
			});
    	  } else{
    		 Toast.makeText(LivelihoodNewsVideo.this, "未加载到视频内容", Toast.LENGTH_LONG).show();
    		 finish();   		 
    	  } 
    } 

	/**
	 * Every call starts a new thread, which keeps the network work off the main thread.
	 */
	public void loadDataFromURL() {
		new Thread(new Runnable() {
			    public void run() {
			    	GetData();
			    }
			}).start();
	}
	
	 protected void onDestroy() {
		 super.onDestroy();
		 if (mLoading != null && mLoading.isShowing()) 
		 mLoading.dismiss();
	 }
}
