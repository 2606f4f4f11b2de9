package com.norrenia.videoijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video player view: start(url) plays a stream on its surface through ijkplayer. The host hears
 * when playback has started (PrepraStartListener) and when it fails (OnErrorListener).
 */
public class VideoPlayView extends FrameLayout {

    public interface PrepraStartListener {
        void completion(IMediaPlayer mp);
    }

    private final SurfaceView mSurface;
    private IMediaPlayer mPlayer;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private PrepraStartListener mPrepraStartListener;

    public VideoPlayView(Context context) {
        super(context);
        mSurface = new SurfaceView(context);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Plays url in place of what played before. */
    public void start(String url) {
        release();
        mPlayer = new IjkMediaPlayer();
        mPlayer.setDisplay(mSurface.getHolder());
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.start();
                if (mPrepraStartListener != null) {
                    mPrepraStartListener.completion(mp);
                }
            }
        });
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public boolean isPlay() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void onDestroy() {
        release();
    }

    /** Turns the activity between portrait and full screen (landscape). */
    public void switchScreen() {
        Activity activity = (Activity) getContext();
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setmPrepraStartListener(PrepraStartListener listener) {
        mPrepraStartListener = listener;
    }
}
