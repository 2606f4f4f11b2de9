package com.norrenia.yscms.app.business;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.norrenia.yscms.app.frag.ColumnTYPE;

import java.io.IOException;

/**
 * Plays the live radio in the background. The PLAY_ACTION intent (extra "url") starts a station;
 * the PAUSE_ACTION broadcast pauses it. It answers with the radio.msg broadcast once the station
 * plays, and with RADIO_ERROR when it can't.
 */
public class RadioMagrService extends Service {

    private final BroadcastReceiver mPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioPlayMgr.getInstance().isPlaying()) {
                AudioPlayMgr.getInstance().getPlayer().pause();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mPauseReceiver, new IntentFilter(ColumnTYPE.PAUSE_RADIO_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ColumnTYPE.PLAY_RADIO_ACTION.equals(intent.getAction())) {
            try {
                AudioPlayMgr.getInstance().play(intent.getStringExtra("url"), new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        sendBroadcast(new Intent(ColumnTYPE.REVICE_ACTION_RADIO_MSG));
                    }
                }, new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        sendBroadcast(new Intent(ColumnTYPE.PLAY_RADIO_ERROR));
                        return true;
                    }
                });
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                sendBroadcast(new Intent(ColumnTYPE.PLAY_RADIO_ERROR));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mPauseReceiver);
        AudioPlayMgr.getInstance().release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
