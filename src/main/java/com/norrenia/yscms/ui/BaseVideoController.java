/*
 * Builds a bottom control bar from an inflated layout and passes its button presses to a
 * MediaPlayerControl. setAnchorView inflates the layout, wires it through initControllerView and
 * attaches the bar across the bottom of the anchor. The player, forward listener and title can
 * arrive before or after that, so each setter keeps its value in a field and touches a view only
 * if it exists, while initControllerView applies the stored values. The volume bar follows the
 * music stream: dragging it sets the stream volume, and SyncVolumeProgress reads the volume back.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrenia.yscms.R;

/**
 * The control bar of a video view: play/pause, volume, share (forward), full screen and the
 * video's title. It sits at the bottom of the anchor view that holds the player.
 */
public class BaseVideoController extends FrameLayout {

	/** What the bar drives: a video view. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		boolean isPlaying();

		boolean isFullScreen();

		void toggleFullScreen();
	}

	protected MediaPlayerControl mPlayer;
	private ImageButton mPauseButton;
	private ImageButton mForwardButton;
	private SeekBar mVolumeBar;
	private TextView mTitleView;
	private View.OnClickListener mForwardListener;
	private String mTitle = "";
	private final AudioManager mAudio;

	public BaseVideoController(Context context) {
		this(context, null);
	}

	public BaseVideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Puts the bar at the bottom of the anchor. */
	public void setAnchorView(ViewGroup view) {
		// Clearing first means a second setAnchorView call replaces the old inflated bar instead
		// of stacking another one inside this layout.
		removeAllViews();
		// With attachToRoot false, this only supplies layout params to the inflated view; the
		// addView call below does the attaching.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_media_controller, this, false);
		addView(v);
		initControllerView(v);
		// A view can have only one parent, and addView throws IllegalStateException otherwise, so
		// the bar is detached before it moves to a new anchor.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		// FrameLayout params with bottom gravity keep the bar full width and at the bottom edge,
		// at its own height.
		view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	protected void initControllerView(View v) {
		mPauseButton = (ImageButton) v.findViewById(R.id.custom_play_pause);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks that come before setMediaPlayer do nothing.
				if (mPlayer == null)
					return;
				if (mPlayer.isPlaying())
					mPlayer.pause();
				else
					mPlayer.start();
				// The icon is read back from isPlaying; a player that only starts once prepared
				// keeps the play icon until it reports through notifyPlay.
				updatePausePlay();
			}
		});
		v.findViewById(R.id.btn_fullscreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPlayer != null)
					mPlayer.toggleFullScreen();
			}
		});
		mForwardButton = (ImageButton) v.findViewById(R.id.btn_forward);
		// The stored listener is used here, so one given before the bar was inflated still works;
		// a null listener hides the button with GONE, which takes no space.
		mForwardButton.setOnClickListener(mForwardListener);
		mForwardButton.setVisibility(mForwardListener == null ? View.GONE : View.VISIBLE);
		mTitleView = (TextView) v.findViewById(R.id.Video_info);
		mTitleView.setText(mTitle);
		mVolumeBar = (SeekBar) v.findViewById(R.id.custom_voice_seek_bar);
		// The bar runs from 0 to the stream's maximum index, so progress maps one to one onto
		// volume; a maximum of 15 gives 16 positions.
		mVolumeBar.setMax(mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only drags change the volume; setProgress from SyncVolumeProgress reports
				// fromUser false, so syncing never writes back. Flags 0 shows no system volume
				// panel.
				if (fromUser)
					mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		// Starts the bar at the current stream volume.
		SyncVolumeProgress();
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	/** The share button, shown once it has a listener. */
	public void setOnForwardListener(View.OnClickListener l) {
		mForwardListener = l;
		// Before the bar is inflated the listener is only stored; initControllerView applies it
		// later.
		if (mForwardButton != null) {
			mForwardButton.setOnClickListener(l);
			mForwardButton.setVisibility(l == null ? View.GONE : View.VISIBLE);
		}
	}

	void setTitle(String title) {
		// Null becomes an empty string, so the title view never gets null text.
		mTitle = title == null ? "" : title;
		if (mTitleView != null)
			mTitleView.setText(mTitle);
	}

	/** Moves the volume bar to the stream's volume (after the volume keys changed it). */
	void SyncVolumeProgress() {
		// Does nothing until the bar is inflated.
		if (mVolumeBar != null)
			mVolumeBar.setProgress(mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	void updatePausePlay() {
		// The play icon shows whenever there is no player or it is not playing.
		if (mPauseButton != null)
			mPauseButton.setImageResource(mPlayer != null && mPlayer.isPlaying() ? R.drawable.ic_media_pause
					: R.drawable.ic_media_play);
	}
}
