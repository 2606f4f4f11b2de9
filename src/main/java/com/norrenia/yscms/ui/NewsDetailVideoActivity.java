/*
 * Shows one news node by id and, when the node carries a video field, plays the video above the
 * text. onCreate reads the extras and starts a worker thread that fetches the node JSON. mHandler,
 * created on the main thread, fills in the title, date and body and sets up the player. finish is
 * overridden, so any call to it returns "pos" and "cid" with RESULT_OK.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.business.json.JsonHelper;

import org.json.JSONObject;

/**
 * A news article: node "index" with its title, date and HTML body, and its video if it has one
 * (the slideshows open video nodes here too). It returns "pos" (the row of the list that opened
 * it) and "cid" (the node's comment count) to the list.
 */
public class NewsDetailVideoActivity extends Activity {
	private TextView mTitle;
	private TextView mSource;
	private WebView mBody;
	private CustomVideoView mVideoView;
	private ProgressBar mLoading;
	/**
	 * Node id from the "index" extra, used in the fetch URL.
	 */
	private int mIndex;
	/**
	 * Row of the opening list, handed back unchanged so the caller knows which row to update.
	 */
	private int mPos;
	/**
	 * Starts from the "commenNumber" extra and is replaced by the node's comment_count once the
	 * node loads.
	 */
	private int mCommentCount;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden whatever the outcome.
			mLoading.setVisibility(View.GONE);
			JSONObject node = (JSONObject) msg.obj;
			// A null node means the fetch failed; the toast shows and the screen keeps the title
			// passed in.
			if (node == null) {
				Toast.makeText(NewsDetailVideoActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			mTitle.setText(node.optString("title"));
			mSource.setText(Util.getTimeString("yyyy-MM-dd", node.optLong("created")));
			// Falls back to the current count when the node has no comment_count; for example, 5
			// from the extra stays 5.
			mCommentCount = node.optInt("comment_count", mCommentCount);
			String body = JsonHelper.getUndValue(node.optJSONObject("body"));
			String video = JsonHelper.getUndValue(node.optJSONObject("field_video_app"));
			// When there is a video, the text shown is the video intro instead of the full body.
			if (!video.isEmpty()) {
				body = JsonHelper.getUndValue(node.optJSONObject("field_video_intro"));
				findViewById(R.id.videoSurfaceContainer).setVisibility(View.VISIBLE);
				CustomMediaController controller = new CustomMediaController(NewsDetailVideoActivity.this);
				controller.setAnchorView((ViewGroup) findViewById(R.id.videoSurfaceContainer));
				controller.setMediaPlayer(mVideoView);
				mVideoView.setMediaController(controller);
				mVideoView.setVideoChannelName(node.optString("title"));
				mVideoView.setVideoURI(Uri.parse(video));
				mVideoView.startPlayBack();
			}
			// The base URL lets relative links and images in the HTML resolve against the server.
			mBody.loadDataWithBaseURL(((AppApiImpl) App.getInstance().getApi()).getBaseUrl(), body, "text/html",
					"utf-8", null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_video_activity);
		Bundle extras = getIntent().getExtras();
		mIndex = extras.getInt("index");
		mPos = extras.getInt("pos");
		mCommentCount = extras.getInt("commenNumber");
		mTitle = (TextView) findViewById(R.id.newsDetail_title);
		mTitle.setText(extras.getString("tilte"));
		mSource = (TextView) findViewById(R.id.newsDetail_source);
		mBody = (WebView) findViewById(R.id.news_detail_web);
		mLoading = (ProgressBar) findViewById(R.id.news_detail_process);
		mVideoView = (CustomVideoView) findViewById(R.id.news_detail_video_player);
		findViewById(R.id.returnImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
				// mIndex is set before the thread starts, so the thread reads the id taken from
				// the extra.
				JSONObject node = api.httpGetJson(api.makeUrl("news_api/node/" + mIndex + ".json"));
				mHandler.obtainMessage(0, node).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}

	/**
	 * Returns RESULT_OK with pos and cid even when loading failed; in that case cid is the count
	 * passed in.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("pos", mPos);
		data.putExtra("cid", mCommentCount);
		setResult(RESULT_OK, data);
		super.finish();
	}
}
