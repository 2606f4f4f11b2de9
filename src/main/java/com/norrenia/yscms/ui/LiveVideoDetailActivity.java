/*
 * Plays one live channel passed as a parcelable under DowningSubFragment.KEY_CHANNEL and shows its
 * name as the title. The video view is wired to a CustomMediaController anchored on the surface
 * container before the URI is set and playback starts. Playback stops when the activity is
 * destroyed.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrenia.yscms.R;
import com.norrenia.yscms.business.LiveEntity;

/**
 * Plays one channel (extra "live", a LiveChannel) of the downloads list.
 */
public class LiveVideoDetailActivity extends Activity {
	private CustomVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_video);
		// The channel extra must be present, since its name and url drive the rest of onCreate.
		LiveEntity.LiveChannel channel = getIntent().getParcelableExtra(DowningSubFragment.KEY_CHANNEL);
		((TextView) findViewById(R.id.titleTextView)).setText(channel.channelName);
		mVideoView = (CustomVideoView) findViewById(R.id.live_detail_video_player);
		CustomMediaController controller = new CustomMediaController(this);
		// The controller gets its anchor and its player before the video view takes it, so it can
		// place itself over the container and drive this view.
		controller.setAnchorView((ViewGroup) findViewById(R.id.videoSurfaceContainer));
		controller.setMediaPlayer(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setVideoChannelName(channel.channelName);
		mVideoView.setVideoURI(Uri.parse(channel.url));
		mVideoView.startPlayBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}
}
