/*
 * Lays out a test screen with a bottom edit bar and a seek bar, then attaches listeners that only
 * write log lines, so presses on the bar's buttons can be checked in the log.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.norrenia.yscms.R;

public class TestAct extends Activity {

    private BottomEditStoreShareBar editBar;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test);
        editBar = (BottomEditStoreShareBar)findViewById(R.id.edit_bar);
        seekBar = (SeekBar)findViewById(R.id.custom_seek_bar);

        // The seek bar runs from 0 to 100; no change listener is set, so its position is not read
        // here.
        seekBar.setMax(100);

        editBar.setOnRightViewClickListener(new BottomEditStoreShareBar.OnRightViewClickListener() {
            @Override
            public void onRightViewClick(View v) {
                switch (v.getId()) {
                    case R.id.bottom_bar_send:
                        Log.e("", "send");
                        break;
                    case R.id.bottom_bar_share:
                        Log.e("", "bottom_bar_share");
                        break;
                    case R.id.bottom_bar_store:
                        Log.e("", "bottom_bar_store");
                        break;
                    default:
                        break;
                }
            }
        });

        // The send callback logs its own distinct text, so the log shows which of the two
        // listeners a press on send reached.
        editBar.setOnSendClickListener(new BottomEditBar.OnSendClickListener() {
            @Override
            public void onSendClick(View v) {
                Log.e("", "send111111111111");
            }
        });

    }
}
