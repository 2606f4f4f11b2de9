/*
 * Shows the user's favourites in two tabs, a play set and an information set. onCreate sets the
 * title bar, hides its clear button, and wires a login button when no account is logged in. It
 * then builds a TabHost whose tab-change listener swaps PlaysetFragment or ConsultingsetFragment
 * into tabContainer. The tabs themselves hold DummyTabContent, so the fragments supply what is
 * shown.
 */
package com.norrenia.yscms.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.ui.DummyTabContent;
import com.norrenia.yscms.app.frag.ConsultingsetFragment;
import com.norrenia.yscms.app.frag.PlaysetFragment;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.CommentsEntity;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class Favorite extends FragmentActivity {
    private final String CommentsActivity = "CommentsActivity";
    private final int NETWORK_BUSY = 12;
    private ArrayList<CommentsEntity.CommentsItem> commmandNewsAarry;
    private ImageButton mLoadRetryBtn;
    private boolean mIsLogon = false;
    public CustomeProgressDialog mLoading;
    private int mPosition;
    private List<View> pageViews;

    /**
     * Returns false for every message, so the Handler's own handleMessage is also called.
     */
    public Handler myHander = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            if (message.what == NETWORK_BUSY) {
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);
        mPosition = 0;
        RelativeLayout commonBra = (RelativeLayout) findViewById(R.id.reserved_bar_layout);

        //setup Title
        TextView barTitle = (TextView) commonBra.findViewById(R.id.common_title);
        barTitle.setText("我的收藏");

        //hide Clear-All button
        TextView clear =  (TextView) commonBra.findViewById(R.id.common_clear_btn);
        clear.setVisibility(View.GONE);

        ImageButton returnBtn = (ImageButton) commonBra.findViewById(R.id.common_return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        commmandNewsAarry = new ArrayList<CommentsEntity.CommentsItem>();

        // The login prompt is hidden for a logged-in account; otherwise it stays visible and its
        // button opens LoginActivity.
        RelativeLayout mRelatLogonBefore = (RelativeLayout) commonBra.findViewById(R.id.massages_wake_layout);
        Account user = App.getInstance().getCurrentAccount();
        if(user!=null)
        {
            this.mIsLogon = true;
            mRelatLogonBefore.setVisibility(View.GONE);
        }
        else
        {
            TextView logonBtn = (TextView) commonBra.findViewById(R.id.common_logon_now);
            logonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(Favorite.this,LoginActivity.class);
                    startActivity(intent);

                }
            });
        }

        //Tabhost
        View tab = findViewById(R.id.DownTabHost);
        // Found by tag inside the tab host; its id is the container every fragment transaction
        // targets, so that view needs an id.
        tabContainer = tab.findViewWithTag("tabContainer");
        tabHost = (TabHost)tab;
        tabHost.setup();

        // The id "playSet", compared case-insensitively, gets PlaysetFragment and any other id
        // gets ConsultingsetFragment. Each change replaces the shown fragment with a new instance.
        TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                if (tabId.equalsIgnoreCase("playSet")) {
                    ft.replace(tabContainer.getId(), new PlaysetFragment());
                } else {
                    ft.replace(tabContainer.getId(), new ConsultingsetFragment());
                }
                ft.commit();

            }
        };

        // Registered before addTab, so the listener also sees the selection TabHost makes when the
        // first tab is added.
        tabHost.setOnTabChangedListener(tabChangeListener);

        LayoutInflater inflater = getLayoutInflater();

        // setup play-set tab
        TabHost.TabSpec tSpecViedo = tabHost.newTabSpec("playSet");
        View tabVideo = inflater.inflate(R.layout.download_tab, null);
        tSpecViedo.setIndicator(tabVideo);

        // Placeholder content only; what is shown comes from the fragments placed in tabContainer.
        tSpecViedo.setContent(new DummyTabContent(tab.getContext()));
        tabHost.addTab(tSpecViedo);

        // setup information-set tab
        View tabRadio = inflater.inflate(R.layout.download_tab, null);
        TabHost.TabSpec tSpecRadio = tabHost.newTabSpec("imformationSet");
        tSpecRadio.setIndicator(tabRadio);
        tSpecRadio.setContent(new DummyTabContent(tab.getContext()));
        tabHost.addTab(tSpecRadio);

        TabWidget tabWidget = tabHost.getTabWidget();
        // Both indicators inflate download_tab, whose first child is taken to be the label
        // TextView. The left tab's label aligns right and the right tab's aligns left, so the two
        // labels sit toward the middle.
        TextView textVideo = (TextView) ((ViewGroup) tabWidget.getChildAt(0)).getChildAt(0);
        textVideo.setText("播放集");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        textVideo.setLayoutParams(lp);

        TextView textRadio = (TextView) ((ViewGroup) tabWidget.getChildAt(1)).getChildAt(0);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textRadio.setText("资讯集");
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        textRadio.setLayoutParams(rp);
        // Leaves the play-set tab selected when the screen opens.
        tabHost.setCurrentTab(0);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Assigned in onCreate and read by the tab-change listener.
     */
    View tabContainer;
    TabHost tabHost;

}
