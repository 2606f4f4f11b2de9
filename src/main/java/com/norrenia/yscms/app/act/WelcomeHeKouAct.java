/*
 * Splash screen that shows a fixed layout, then after two seconds opens HeKouNewsAct and closes
 * itself. The delayed jump is posted on handler so that onDestroy can cancel it.
 */
package com.norrenia.yscms.app.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norrenia.yscms.R;

public class WelcomeHeKouAct extends Activity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_welcome_hekou);

        // 2000 ms is the fixed wait before goToAct runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToAct();
            }
        }, 2000);

    }

    /**
     * Leaving before the delay drops the pending move to the news screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void goToAct() {
        Intent intent = new Intent(this, HeKouNewsAct.class);
        startActivity(intent);
        // Finishing removes the splash, so Back from the news screen does not return to it.
        finish();
    }

}
