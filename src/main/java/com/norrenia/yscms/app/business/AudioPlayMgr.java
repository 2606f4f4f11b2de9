package com.norrenia.yscms.app.business;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The radio's one player: RadioMagrService plays a stream with it, the radio screens read its
 * state and pause it.
 */
public class AudioPlayMgr {

    private static final AudioPlayMgr sInstance = new AudioPlayMgr();

    private MediaPlayer mPlayer;

    public static AudioPlayMgr getInstance() {
        return sInstance;
    }

    /**
     * Plays the stream at url from its start, in place of what played before. The listener hears
     * when it has started; the error listener when it can't play.
     */
    public void play(String url, final MediaPlayer.OnPreparedListener onStarted, MediaPlayer.OnErrorListener onError)
            throws IOException {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnErrorListener(onError);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                onStarted.onPrepared(mp);
            }
        });
        mPlayer.setDataSource(url);
        mPlayer.prepareAsync();
    }

    /** The player, or null when nothing was played since the last release. */
    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
