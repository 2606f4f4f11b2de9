/*
 * Plays video through one MediaPlayer. setVideoURI creates or resets the player and prepares it
 * asynchronously. A start call made before preparation only sets a flag, and the prepared callback
 * starts playback then. The surface callbacks track whether the surface exists, and the display is
 * attached as soon as both the player and the surface exist, whichever comes first. stopPlayback
 * releases the player, so the next setVideoURI builds a new one. Starts, pauses, completion and
 * errors go through notifyPlay to the control bar and state listener.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The video view on Android's MediaPlayer.
 */
public class CustomVideoView extends BaseVideoView implements SurfaceHolder.Callback {
	private static final String TAG = "CustomVideoView";
	private MediaPlayer mMediaPlayer;
	/**
	 * True from onPrepared until reset, error or stop. It guards start and isPlaying, because
	 * MediaPlayer calls made in the wrong state fail.
	 */
	private boolean mPrepared;
	/**
	 * Set by a start request made before preparation; onPrepared acts on it.
	 */
	private boolean mStartWhenPrepared;
	private boolean mSurfaceReady;
	/**
	 * -1 means no fixed size, so onMeasure uses the default measuring.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public CustomVideoView(Context context) {
		this(context, null);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Does nothing when a player already exists, so the listeners are set once for each player.
	 */
	public void InitMediaPlayer() {
		if (mMediaPlayer != null)
			return;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null)
					mOnPreparedListener.onPrepared(mp);
				// The outside listener sees the prepared player before playback begins.
				if (mStartWhenPrepared)
					start();
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				notifyPlay(false);
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(mp);
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// After an error the player needs a reset, so clearing the flag stops start and
				// isPlaying from calling into it.
				mPrepared = false;
				notifyPlay(false);
				// Returning false, as happens with no outside listener, lets MediaPlayer go on to
				// call the completion listener.
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
	}

	/** The size of the view outside full screen. */
	public void setDimensions(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The fixed size applies only outside full screen; in full screen the parent's spec
		// decides. resolveSize clips to the spec, so a width of 800 under an AT_MOST 720 spec
		// gives 720.
		if (mWidth > 0 && !isFullScreen())
			setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	/** The title shown over the video. */
	public void initVideoTopCtrl(String title) {
		setVideoChannelName(title);
	}

	/** Opens the video: the player prepares it and tells onPrepared. */
	@Override
	public void setVideoURI(Uri uri) {
		// The first call builds the player; later calls reset it, because setDataSource is allowed
		// only in the idle state.
		if (mMediaPlayer == null)
			InitMediaPlayer();
		else
			mMediaPlayer.reset();
		// Cleared before preparing, so a start call made in between waits for onPrepared.
		mPrepared = false;
		try {
			mMediaPlayer.setDataSource(getContext(), uri);
			// Without a surface yet, surfaceCreated attaches the display later.
			if (mSurfaceReady)
				mMediaPlayer.setDisplay(getHolder());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "cannot open " + uri, e);
			if (mOnErrorListener != null)
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void startPlayBack() {
		start();
	}

	@Override
	public void start() {
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.start();
			// Cleared so that a later preparation does not start playback unless it is asked for
			// again.
			mStartWhenPrepared = false;
			notifyPlay(true);
		} else {
			// Remembered for onPrepared. A call made before any setVideoURI also sets it, so the
			// next video starts once it is prepared.
			mStartWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		// isPlaying already checks for a missing or unprepared player.
		if (isPlaying()) {
			mMediaPlayer.pause();
			notifyPlay(false);
		}
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
	}

	@Override
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			// Release frees the player. The field is nulled so later calls see no player, and
			// setVideoURI builds a new one.
			mMediaPlayer.release();
			mMediaPlayer = null;
			notifyPlay(false);
		}
		// Cleared even with no player, so a pending start request does not carry over to the next
		// video.
		mPrepared = false;
		mStartWhenPrepared = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mMediaPlayer != null)
			mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// The display is detached before the surface goes away; surfaceCreated attaches it again.
		if (mMediaPlayer != null)
			mMediaPlayer.setDisplay(null);
	}
}
