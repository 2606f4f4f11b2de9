package com.norrenia.yscms.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * A video surface driven by a player engine (CustomVideoView: Android's MediaPlayer,
 * VlcVideoView: LibVLC), with its control bar, its title and a full-screen switch that it
 * reports to its VideoViewStateListener.
 */
public abstract class BaseVideoView extends SurfaceView implements BaseVideoController.MediaPlayerControl {

	/** Told of full-screen switches and of playback starting and pausing. */
	public interface VideoViewStateListener {
		void ScreenChangeNotify(boolean isFullScreen);

		void playNotify();

		void pauseNotify();
	}

	private BaseVideoController mController;
	private BaseVideoController mDefaultController;
	private VideoViewStateListener mListener;
	private boolean mFullScreen = false;
	private String mChannelName = "";

	public BaseVideoView(Context context) {
		super(context);
	}

	public BaseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setVideoURI(Uri uri);

	/** Plays the video set by setVideoURI, as soon as it is ready. */
	public abstract void startPlayBack();

	public abstract void stopPlayback();

	public void setVideoChannelName(String name) {
		mChannelName = name;
		if (getMediaPlayerController() != null)
			getMediaPlayerController().setTitle(name);
	}

	public void setMediaController(BaseVideoController controller) {
		mController = controller;
		controller.setTitle(mChannelName);
	}

	public void setDefaultMediaController(BaseVideoController controller) {
		mDefaultController = controller;
	}

	public BaseVideoController getMediaPlayerController() {
		return mController != null ? mController : mDefaultController;
	}

	public void setVideoViewStateListener(VideoViewStateListener listener) {
		mListener = listener;
	}

	public void SyncVolumeProgress() {
		if (getMediaPlayerController() != null)
			getMediaPlayerController().SyncVolumeProgress();
	}

	@Override
	public boolean isFullScreen() {
		return mFullScreen;
	}

	public void switchScreen() {
		toggleFullScreen();
	}

	/** Full screen hides the status bar; the listener resizes the player's frame. */
	@Override
	public void toggleFullScreen() {
		mFullScreen = !mFullScreen;
		if (getContext() instanceof Activity) {
			if (mFullScreen)
				((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
				((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (mListener != null)
			mListener.ScreenChangeNotify(mFullScreen);
	}

	protected void notifyPlay(boolean playing) {
		if (getMediaPlayerController() != null)
			getMediaPlayerController().updatePausePlay();
		if (mListener != null) {
			if (playing)
				mListener.playNotify();
			else
				mListener.pauseNotify();
		}
	}
}
