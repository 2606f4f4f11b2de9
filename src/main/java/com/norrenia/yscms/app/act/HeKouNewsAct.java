package com.norrenia.yscms.app.act;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norrenia.yscms.R;
import com.norrenia.yscms.app.frag.ColumnTYPE;
import com.norrenia.yscms.app.frag.HeadLineFragment;

/**
 * The 河口 news, which the 河口 splash leads to: the list of the HEKOU_NEWS column under a header.
 */
public class HeKouNewsAct extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_default_frag);
        ((TextView) findViewById(R.id.slider_title_tx)).setText("河口新闻");
        findViewById(R.id.slider_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, HeadLineFragment.newInstance(ColumnTYPE.HEKOU_NEWS)).commit();
        }
    }
}
