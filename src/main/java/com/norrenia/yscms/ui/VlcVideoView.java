/*
 * Plays video through a LibVLC MediaPlayer drawn onto this view, and reports each play or pause to
 * the base class with notifyPlay. The player is created lazily by InitMediaPlayer. It must exist
 * before InitVideoView, setVideoURI, start or pause are called, because they use it without a null
 * check. isPlaying, stopPlayback and onSizeChanged work without it. A working order is
 * InitMediaPlayer, InitVideoView, setVideoURI, then start.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.norrenia.yscms.App;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * The video view on LibVLC, used once the VLC libraries are installed (App.IsUseVlc()).
 */
public class VlcVideoView extends BaseVideoView {
	private MediaPlayer mPlayer;

	public VlcVideoView(Context context) {
		super(context);
	}

	public VlcVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitMediaPlayer() {
		// Repeat calls keep the existing player, so a second call does not replace a player whose
		// views are already attached.
		if (mPlayer == null)
			mPlayer = new MediaPlayer(App.getInstance().getLibVLC());
	}

	/** Lets the player draw on this view. */
	public void InitVideoView() {
		IVLCVout vout = mPlayer.getVLCVout();
		// Only the first call attaches the view; a later call on the same player changes nothing.
		if (!vout.areViewsAttached()) {
			vout.setVideoView(this);
			vout.attachViews();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change before InitMediaPlayer is not passed on to the video output.
		if (mPlayer != null)
			mPlayer.getVLCVout().setWindowSize(w, h);
	}

	@Override
	public void setVideoURI(Uri uri) {
		Media media = new Media(App.getInstance().getLibVLC(), uri);
		mPlayer.setMedia(media);
		// The local Media is released right after it is handed to the player and is not used again
		// here.
		media.release();
	}

	@Override
	public void startPlayBack() {
		start();
	}

	@Override
	public void start() {
		mPlayer.play();
		notifyPlay(true);
	}

	@Override
	public void pause() {
		mPlayer.pause();
		notifyPlay(false);
	}

	@Override
	public boolean isPlaying() {
		// Returns false before InitMediaPlayer instead of failing.
		return mPlayer != null && mPlayer.isPlaying();
	}

	@Override
	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
			notifyPlay(false);
		}
	}
}
