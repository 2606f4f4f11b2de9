/*
 * Builds the app's home screen: a drawer layout, a notice line, a 16:9 auto-advancing image pager
 * of recommended items with dot indicators, and a four-column grid of content sections that open
 * ColumnsActivity. onCreate wires the views and starts two worker threads that fetch the notice
 * text and the user's picture; results come back to the UI thread as messages to the `hander`
 * Handler. onResume runs SyncColumnMenuTask, which downloads the menu and slideshow JSON. With the
 * database enabled it stores them through the content resolver for a NodeLoaderCb whose callback
 * is CustomItemAdapter; otherwise it parses and applies them directly in onPostExecute. A
 * scheduled executor, started in onResume and shut down in onPause, posts FLIP_IMG messages that
 * page the slideshow, and atomicInteger holds the next slide index shared by that timer, the
 * handler and the page listener.
 */
package com.norrenia.yscms.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.Node;
import com.norrenia.yscms.business.NodeLoaderCb;
import com.norrenia.yscms.business.SocirtyNewsEntity;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.loveplusplus.update.UpdateChecker;
import com.nineoldandroids.view.ViewHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationActivitiy extends FragmentActivity {
    
    /**
     * Doubles as the log tag and as the class name that isTopActivity compares with the top
     * activity of the running task, so it must stay equal to this class's fully qualified name.
     */
    private static String TAG = NavigationActivitiy.class.getName();
    
    /**
     * Read from App in onCreate before any sync runs. It selects between storing downloads through
     * the content provider (true) and parsing them straight into lists (false).
     */
    private  boolean USEDB = true;
    
    /**
     * True for one second after the first Back press; a second Back inside that window is passed
     * on to the framework.
     */
    private boolean mExiting = false;
    
    private AppApiImpl mApi = null;
    
    /**
     * Index of the next slide the timer should show. onPageSelected overwrites it with the page
     * just selected, FLIP_IMG handling increments it, and SlideShowTask wraps it back into range.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    
    /**
     * Cleared while the user drags the pager and set again on release; SlideShowTask posts nothing
     * while it is false.
     */
    private boolean isAutoPlay;
    
    /**
     * One dot view per slide, rebuilt by drawPoint; stays null until the first non-empty slide
     * list arrives, which keeps both the timer and the page listener idle.
     */
    private ImageView[] imageViews;
    
    private ImageView imageView;
    
    private ViewPager adViewPager;
    
    private LinearLayout pagerLayout;
    
    private LinearLayout mPointGroup;
    
    private TextView mtxtCommandTitle;
    
    private AdPageAdapter adapter;
    
    /**
     * Slides the pager shows. getCount and instantiateItem read it, and ReLoad and init replace
     * it.
     */
    private ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> sarry;
    
    /**
     * Slides whose titles appear in the caption under the pager; each reload points it at the same
     * list it gives the pager.
     */
    private ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> commmandNewsAarry;
   
    /**
     * Selected page clamped to a valid slide index, because the pager has one more page than there
     * are slides.
     */
    private  int mPosition;
    
    private int mScreenWidth;
    
    private ScheduledExecutorService scheduledExecutorService;
    
    /**
     * Set by ReLoad once a non-empty slide list arrives.
     */
    private  boolean bUpdate;
    
    private boolean mbInitViewPager;
    
    /**
     * Message codes handled by the `hander` callback; FLIP_IMG comes from SlideShowTask and the
     * two fetch codes from the worker threads.
     */
    private final int SLIDE_RECOMMEND = 0x36;
    
    private final int FLIP_IMG = 0x40;
    
    private final int GET_IMPORTTANT_NEWS = 0x41;
    
    private static final int GET_USERIMG = 0x2b;
    
    public App mApp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_columns);
        UtilHelp.applyKitKatTranslucency(this, getResources().getColor(R.color.maincolor));
        // Must be read before SyncColumnMenuTask runs, since both onPreExecute and doInBackground
        // branch on it.
        USEDB = App.getInstance().IsUseDb();
        mApi = (AppApiImpl) App.getInstance().getApi();
        // The update check URL is built by the same API object that later builds every service URL
        // on this screen.
        UpdateChecker.checkForDialog(this,
                mApi.makeUrl("services/updatemessage.json"));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        mNotifyContexttx = (TextView) findViewById(R.id.NoticeContent);
        commmandNewsAarry = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();
        mPointGroup = (LinearLayout) findViewById(R.id.impnews_page_location);
        mtxtCommandTitle = (TextView) findViewById(R.id.commandTitle);
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        mScreenWidth = dm.widthPixels;  
        pagerLayout = (LinearLayout) findViewById(R.id.impnews_page_group);
        // A 16:9 banner: on a screen 1080 px wide, 1080 * 9 / 16 = 607 px after integer division.
        int height = (mScreenWidth * 9) / 16;
        if (pagerLayout != null) {
            ViewGroup.LayoutParams lp = pagerLayout.getLayoutParams();
            lp.height = height;
            pagerLayout.setLayoutParams(lp); 
            // Creates `adapter`, so it has to run before the saved-state restore below. Without
            // the pager container the adapter stays null, and the adapter != null checks elsewhere
            // skip slide updates.
            initViewPager(height);
            if (savedInstanceState != null) {
                // Restores the slides saved in onSaveInstanceState, so the banner has content
                // before any new download.
                adapter.init(savedInstanceState);
            }
        }
        // Shared controller list held by App; InflateMenus clears and refills it, and grid item
        // indexes are positions in it.
        mSubUIControllerList = App.getInstance().getSubUIControllerList();
        
        mSettingView = (ImageView) findViewById(R.id.settingImageView);
        mSettingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NavigationActivitiy.this,SubSettingActivity.class);
                startActivity(intent);
            }
        });
        mScanView = (ImageView) findViewById(R.id.scanImageView);
        mScanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NavigationActivitiy.this, MipcaActivityCapture.class);
                startActivity(intent);
            }
        });
        mOrCodeView = (ImageView) findViewById(R.id.orcodeImageView);
        mOrCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOrCodeImage();
            }
        });
        mUserImage = (ImageView) findViewById(R.id.user_Portarit);
        mUserImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(); 
                intent.setClass(NavigationActivitiy.this, SettingActivity.class);
                startActivity(intent);
            }
            
        });
        // Both fetches run on their own threads and report through `hander`. CheckLoginOrNot
        // starts one only when an account exists. The grid adapter must exist before onResume,
        // which checks whether it is filled.
        getIMpoertMsg();
        CheckLoginOrNot();
        InitGridView();
        initDrawLyout();
        
    }
    
    private void showOrCodeImage(){
        Dialog dialog = new OrCodeDialog(this,R.style.ORCodeDialog);
        dialog.show();
    }
    
    /**
     * The network call runs on a plain thread, and the text reaches the TextView through a
     * GET_IMPORTTANT_NEWS message.
     */
    private void getIMpoertMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetNotifyContext();
            }
        }).start();
    }
    
    /**
     * Splits each string on commas into one row. The column count comes from the first string, so
     * {"a,b,c","d,e"} gives a 2x3 array whose cell [1][2] stays null. An empty input returns null.
     */
    private String[][] getTwoDimensionalArray(String[] array) {
        String[][] twoDimensionalArray = null;
        // 将字符串拆分成一维数组
        for (int i = 0; i < array.length; i++) {
            String[] tempArray = array[i].split(",");
            if (twoDimensionalArray == null) {
                twoDimensionalArray = new String[array.length][tempArray.length];
            }
            // 将拆分的字符串数组放到二维数组中
            for (int j = 0; j < tempArray.length; j++) {
                twoDimensionalArray[i][j] = tempArray[j];
            }
        }
        return twoDimensionalArray;
    }
    
    
    /**
     * Runs on a worker thread. A failed fetch or parse is only printed; the null value that
     * follows then fails inside the last try and is caught, so no message is sent. Only the first
     * entry of "result" is used, and an empty array also sends nothing.
     */
    private void GetNotifyContext() {
        InputStream inputStream = null;
        try {
            inputStream = mApi.httpGet(mApi
                    .makeUrl("services/sevice_yinji_news.json"));

        } catch (ApiException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = mApi.jsonParse(inputStream);

        } catch (ApiException e) {
            e.printStackTrace();
        }

        try {
            JSONArray jsonArray = jsonObject.optJSONArray("result");

            if (jsonArray.length() > 0) {
                JSONObject obj = (JSONObject) jsonArray.get(0);
                Message msg = hander.obtainMessage(GET_IMPORTTANT_NEWS);
                msg.obj = obj.optString("field_yingji_news")
                        .toString().trim();
                hander.sendMessage(msg);

            }
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView mNotifyContexttx;

    /**
     * Set by CheckLoginOrNot before the thread that reads it in GetUserInfo starts.
     */
    private long mUid;

    /**
     * Requests services/user/<id>.json and sends the trimmed "url" of its "picture" object as
     * GET_USERIMG. getJSONObject and getString throw when the key is absent, so a user without a
     * picture sends no message and the portrait keeps its layout image.
     */
    private void GetUserInfo() {
        InputStream inputStream = null;
        try {
            inputStream = mApi.httpGet(mApi.makeUrl("services/user/" + mUid
                    + ".json"));
        } catch (ApiException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = mApi.jsonParse(inputStream);
        } catch (ApiException e) {
            e.printStackTrace();
        }

        try {
            JSONObject obj = jsonObject.getJSONObject("picture");
            if (obj != null) {
                String imgPath = obj.getString("url");
                Message msg = hander.obtainMessage(GET_USERIMG);
                msg.obj = imgPath;
                hander.sendMessage(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public DrawerLayout mDrawerLayout;
    private ImageView mUserImage;
   
    
    /**
     * Animates the drawer opening for drawers tagged "LEFT"; the other drawer callbacks do
     * nothing.
     */
    public void initDrawLyout() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
               
            }
            
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            
                
                View mContent = mDrawerLayout.getChildAt(0);
                View mMenu    = drawerView;  
                // slideOffset runs from 0 (closed) to 1 (open). At 0.5: scale 0.5, content scale
                // 0.9, menu scale 0.65, menu alpha 0.8, and the content shifts right by half the
                // menu width.
                float scale         = 1 - slideOffset;  
                float rightScale    = 0.8f + scale * 0.2f;  
                
                if(drawerView.getTag().equals("LEFT"))  
            {  
                  
                    float leftScale     = 1 - 0.7f * scale;  
                  
                    ViewHelper.setScaleX(mMenu, leftScale);  
                    ViewHelper.setScaleY(mMenu, leftScale);  
                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));  
                    ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));  
                    // Pivoting the content at its left edge, middle height, keeps it shrinking
                    // toward the drawer side while it is shifted.
                    ViewHelper.setPivotX(mContent, 0);  
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);  
                    mContent.invalidate();  
                    ViewHelper.setScaleX(mContent, rightScale);  
                    ViewHelper.setScaleY(mContent, rightScale);  
                    
            }  
            }
            
            @Override
            public void onDrawerOpened(View drawerView) {
               
            }
            
            @Override
            public void onDrawerClosed(View drawerView) {
                
            }
        });
    }
    
    GridView mGridView;
    
    private ImageView mSettingView;
    
    private ImageView mScanView;
    
    private ImageView mOrCodeView;
    
    private List<SubUIController> mSubUIControllerList;
    
    /**
     * The account is read on the UI thread; only the picture request goes to a worker thread, and
     * with no account the portrait is left alone.
     */
    private void CheckLoginOrNot(){
        Account user = mApi.getAccountApi().getCurrentAccount();  
        if (user != null) {
            mUid = user.id;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GetUserInfo();
                }
            }).start();
        }
    }
    
    /**
     * The adapter starts empty; it gets items only when CustomItemAdapter.update runs with
     * downloaded or cached menu JSON.
     */
    private void InitGridView(){
       mGridView = (GridView) findViewById(R.id.itemGridView);
       mCustomItemAdapter = new CustomItemAdapter(this);
       mGridView.setAdapter(mCustomItemAdapter);
       mGridView.setNumColumns(4);
    }
    
    private CustomItemAdapter mCustomItemAdapter = null;
    
    /**
     * Feeds the section grid and also acts as the database loader callback, passing slideshow JSON
     * to the pager and menu JSON to update.
     */
    protected class CustomItemAdapter extends BaseAdapter implements
    CompoundButton.OnCheckedChangeListener,
    NodeLoaderCb.dbCallback2 {
        
        private LayoutInflater mLayoutInflater = null;
        
        protected List<CustomItem> mCustomItemList = new ArrayList<CustomItem>();
        
        /**
         * Set after the first accepted menu; later menus are ignored for the life of this adapter,
         * and onResume stops re-syncing once it is set.
         */
        private boolean bInit = false;
        
        protected class CustomItem {
            public int icon;
            public int index;
            public String title;
            public int subIndex;
            public Boolean visible;
        }
        
        
        protected class ViewHolder {
            public TextView itemTextView;
            public ImageView itemImageView;
            public CustomItem customItem;
        }
        
        public CustomItemAdapter(Context context) {
            super();
            mLayoutInflater = LayoutInflater.from(context);
            bInit = false;
        }
        
        /**
         * Icons by grid position; positions past the seventh fall back to idx_catalog.
         */
        int iconArray [] = {R.drawable.idx_news,
                R.drawable.idx_help, R.drawable.idx_live,
                 R.drawable.idx_catalog,R.drawable.idx_life,
                 R.drawable.findjob_icon,R.drawable.idx_hot};

        /**
         * Makes one item per controller built by InflateMenus, using the controller's position as
         * its index and its title as the label. With nine controllers, items 7 and 8 get the
         * catalog icon. Each controller is cast to ColumnController.
         */
        private void fillCustomItemList() {
            for (int i = 0; i <  mSubUIControllerList.size(); i++) {
                CustomItem item = new CustomItem();
                item.index = i;
                if(i < iconArray.length){
                    item.icon = iconArray[i];
                }else{
                    item.icon = R.drawable.idx_catalog;
                }
                item.title = ((ColumnController)mSubUIControllerList.get(i)).getTitle();
                mCustomItemList.add(item);
            }
        }
        
        /**
         * The order matters: InflateMenus rebuilds mSubUIControllerList from the menu, and
         * fillCustomItemList then reads that list. Once bInit is set, further calls return at
         * once.
         */
        public void update(ArrayList<dMenuItem> columsAarry) {
            if(bInit){
                return;
            }
            mCustomItemList.clear();
            InflateMenus(columsAarry);
            
            fillCustomItemList();
            notifyDataSetChanged();
            
            bInit = true;
        }
        
        public boolean isInited() {
            return bInit;
        }
        
        @Override
        public int getCount() {
            return mCustomItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCustomItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mCustomItemList.get(position).index;
        }

        @Override
        public void OnUpdateBegin(int nb) {
            Log.d(TAG, "update :" + nb);
        }

        /**
         * Keys are URL-encoded relative paths, as SyncColumnMenuTask encodes them. The slideshow
         * key goes to the pager, and every other key is parsed as the menu tree.
         */
        @Override
        public void onUpdate(String key, JSONObject json, boolean bAppend) {
            if (json == null || key == null) {
                return;
            }
            String slideshowKey = Uri.encode("services/service_main_slideshow.json");
            if (key.equals(slideshowKey)) {
                ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> socityNewsAarry = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();
                assembleRecommend(json, socityNewsAarry);
                commmandNewsAarry.clear();
                // The caption list and the pager list become the same list, so caption indexes
                // match page indexes.
                commmandNewsAarry = socityNewsAarry;
                if (adapter != null) 
                  adapter.ReLoad(socityNewsAarry);
            } else {
                ArrayList<dMenuItem> columsAarry = new ArrayList<dMenuItem>();
                assembleNodes(json, columsAarry);
                update(columsAarry);
            }
        }

        @Override
        public void OnUpdateEnd() {
        }

       

        /**
         * Uses the view-holder pattern. The click listener is attached only when a view is first
         * inflated, and it reads the holder's current item when the animation ends, so a recycled
         * cell opens the item it shows now.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            CustomItem item = mCustomItemList.get(position);
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.navigation_custom_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemTextView = (TextView) convertView.findViewById(R.id.itemTextView);
                viewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
                convertView.setTag(viewHolder);
                convertView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Animation animation = AnimationUtils.loadAnimation(NavigationActivitiy.this, R.anim.image_click);
                        animation.setAnimationListener(new Animation.AnimationListener() {
    
                            @Override
                            public void onAnimationStart(Animation animation) {
    
                            }
    
                            @Override
                            public void onAnimationRepeat(Animation animation) {
    
                            }
    
                            // Navigation waits for the click animation to finish, so the press
                            // effect is visible before ColumnsActivity starts.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ViewHolder vh = (ViewHolder) v.getTag();
                                JumpToSpecificMenu(vh.customItem.index, vh.customItem.subIndex);
                            }
    
                        });
                        v.startAnimation(animation);
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reassigned on every bind; the click handler depends on this to find the right item
            // in a reused view.
            viewHolder.customItem = item;
            viewHolder.itemTextView.setText(item.title);
            viewHolder.itemImageView.setImageResource(item.icon);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Expects the button's tag to be a ViewHolder.
            ViewHolder viewHolder = (ViewHolder) buttonView.getTag();
            viewHolder.customItem.visible = isChecked;
            viewHolder.itemTextView.setSelected(isChecked);
        }

    }
    
    /**
     * ColumnsActivity receives the controller position as "index" and the sub-column as
     * "subIndex".
     */
    private void JumpToSpecificMenu(int Index,int SubIndex){
        Intent intent = new Intent();
        Bundle  bundle = new Bundle();
        bundle.putInt("index", Index);
        bundle.putInt("subIndex", SubIndex);
        intent.putExtras(bundle);
        intent.setClass(this,ColumnsActivity.class);
        startActivity(intent);
    }
    
    /**
     * Orders menu items by the paths in the first row of menuapp_item_array and drops any item
     * whose path is not listed. For a row "a,b,c" and items with paths c, a, x, the result is [a
     * with index 0, c with index 2], and x is dropped. If two items share a path, only the first
     * is kept.
     */
    private ArrayList<dMenuItem> SortColumns(ArrayList<dMenuItem> menulist) {
        ArrayList<dMenuItem> orderedMenuList = new ArrayList<dMenuItem>();
        String[] strArray = getResources().getStringArray(R.array.menuapp_item_array);
        String[][] result = getTwoDimensionalArray(strArray);
        for(int j = 0; j < result[0].length; j++) {
            for(dMenuItem p : menulist) {
                if(result[0][j].equals(p.path)) {
                    p.index = j;
                    orderedMenuList.add(p);
                    break;
                }
            }
        }
        return orderedMenuList;
    }
    

    /**
     * Picks a controller class for each sorted menu item by substrings of its path and creates it
     * by reflection from the package name plus ".ui.<Class>". Paths not matched fall back to
     * ColumnWithSubsController when the item has sub-menus, otherwise CommonNewsController. Any
     * failure in loading, instantiating or casting skips that item, so its grid cell is missing.
     */
    private void InflateMenus(ArrayList<dMenuItem> menulist) {
        Class clazz = null;
        Object instance = null;
        mSubUIControllerList.clear();
        ArrayList<dMenuItem> list = SortColumns(menulist);
        for (int i = 0; i < list.size(); i++) {
            try {
                if (list.get(i).path.contains("services/video-live")) {
                    clazz = Class.forName(getPackageName()
                            + ".ui.LiveController");
                } else if (list.get(i).path
                        .contains("services/services_baoliao_list")
                        || list.get(i).path.contains("services/service_forum")) {
                    clazz = Class.forName(getPackageName()
                            + ".ui.DisclosureAreaController");
                } else if(list.get(i).path.contains("services/service_movie")){
                    // This column is shown under a fixed title instead of the server title, and
                    // the new title is also passed to the controller below.
                    list.get(i).title = "便民中心";
                    clazz = Class.forName(getPackageName()
                            + ".ui.ColumnGridController");
                } else if(list.get(i).path.contains("services/service_zhaopin")){
                    clazz = Class.forName(getPackageName()
                            + ".ui.EmploymentController");
                }else {
                    if (list.get(i).subMenu != null) {
                        clazz = Class.forName(getPackageName()
                                + ".ui.ColumnWithSubsController");
                    } else {
                        clazz = Class.forName(getPackageName()
                                + ".ui.CommonNewsController");
                    }
                }
                if (clazz != null) {
                    instance = clazz.newInstance();

                    // Objects that are not SubUIController are not added; those that are get their
                    // menu item and title through ColumnController.
                    if (instance instanceof  SubUIController) {
                        mSubUIControllerList.add((SubUIController) instance);
                        ((ColumnController)instance).setMenuItem(list.get(i));
                        ((ColumnController)instance).setTitle(list.get(i).title);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Syncs only until the grid has been filled once, so returning to the screen after a
     * successful load does not fetch the menu again. A new slideshow timer starts on every resume,
     * matching stopPlay in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mCustomItemAdapter != null && !mCustomItemAdapter.isInited()){
            new SyncColumnMenuTask(0, true, true, false).execute();
        }
        startPlay();

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
    }

    /**
     * shutdown stops later runs and lets a run in progress finish. Nulling the field means the
     * next startPlay creates a new executor, since a shut-down executor cannot be reused.
     */
    private void stopPlay() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    /**
     * Stops the timer and saves the slides only after the pager adapter holds a non-empty list, so
     * init has something to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stopPlay();
        if (adapter != null)
            adapter.saveInstanceState(outState);

    }

    /**
     * The first Back shows a toast and opens a one-second window; a second Back in that window
     * goes to the framework, which closes the activity. All other keys go straight to the
     * framework.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (!mExiting) {
                mExiting = true;
                Toast.makeText(NavigationActivitiy.this,
                        R.string.press_once_more_to_exit, Toast.LENGTH_LONG)
                        .show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mExiting = false;
                    }
                }, 1000);
            } else {
                rv = super.onKeyDown(keyCode, event);
            }
            break;

        default:

            rv = super.onKeyDown(keyCode, event);
            break;
        }

        return rv;
    }

    /**
     * The first tick comes after one second; each later tick comes four seconds after the previous
     * run ends.
     */
    private void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleWithFixedDelay(new SlideShowTask(), 1,
                4, TimeUnit.SECONDS);
    }

    /**
     * The pager is created in code at full screen width and the given height, then added to the
     * banner container. Auto-play starts enabled.
     */
    private void initViewPager(int destheight) {
        adViewPager = new ViewPager(this);
        adViewPager.setLayoutParams(new ViewGroup.LayoutParams(mScreenWidth,destheight));
        pagerLayout.addView(adViewPager);
        adapter = new AdPageAdapter(this);
        adViewPager.setAdapter(adapter);
        adViewPager.setCurrentItem(0);
        adViewPager.setOnPageChangeListener(new AdPageChangeListener());
        isAutoPlay = true;
    }

    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
            // A drag turns auto-play off and the release turns it back on. Stopping on the extra
            // last page with auto-play off snaps to page 0 without animation, so a manual swipe
            // past the end wraps around.
            switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // 当前没有滑动
                if (adViewPager.getCurrentItem() == adViewPager.getAdapter()
                        .getCount() - 1 && !isAutoPlay) {
                    adViewPager.setCurrentItem(0, false);// 切换到首页，不带动画
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:// 页面正在滑动
                isAutoPlay = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:// 用户滑动后松开
                isAutoPlay = true;
                break;
            }

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * With three slides the pager has four pages. Selecting page 3, the copy of slide 0,
         * clamps mPosition to 0 so the caption and dot show the first slide, while atomicInteger
         * keeps the raw page number.
         */
        public void onPageSelected(int position) {
            mPosition = position;
            if (commmandNewsAarry != null && mPosition >= commmandNewsAarry.size()) {
                mPosition = 0;
            }
            atomicInteger.getAndSet(position);
            if (!commmandNewsAarry.isEmpty()) {
                mtxtCommandTitle.setText(commmandNewsAarry.get(mPosition).newsTitle);
            }
            if (imageViews != null) {
                for (int i1 = 0; i1 < imageViews.length; i1++) {
                    imageViews[mPosition]
                            .setBackgroundResource(R.drawable.idx_splash_dot_white);
                    if (mPosition != i1) {
                        imageViews[i1]
                                .setBackgroundResource(R.drawable.idx_splash_dot_grey);
                    }
                }
            }

        }

    }

    /**
     * Per-page data: path is the resolved image path, id and txt go to the detail screen on click,
     * and sp is the spinner shown while the image loads.
     */
    protected static class SliberImageHolder {
        public String path;
        public ImageView im;
        public ProgressBar sp;
        public long id;
        public String txt;
    }

    /**
     * Shows one page more than there are slides; the extra last page repeats the first slide, so
     * swiping off the end can wrap. mLast caches that extra page's view so page 0 can reuse it.
     */
    private final class AdPageAdapter extends PagerAdapter implements NodeLoaderCb.dbCallback {

        private LayoutInflater inflater;
        /**
         * Bundle key under which the slide list is saved and restored.
         */
        private final String STATE_LIST = "PagerAdapter.mlist";
        private boolean bInit;
        private View mLast = null;

        AdPageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            bInit = false;
            sarry = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();
        }

        /**
         * A bundle without a saved list leaves the adapter empty and not initialised until a
         * download arrives.
         */
        public void init(Bundle savedInstanceState) {
            ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> sList = savedInstanceState
                    .getParcelableArrayList(STATE_LIST);
            if (sList != null) {
                sarry = sList;
                notifyDataSetChanged();
                bInit = true;
                drawPoint();
            }
        }

        public void saveInstanceState(Bundle outState) {
            if (bInit) {
                outState.putParcelableArrayList(STATE_LIST, sarry);
                return;
            }
        }

        /**
         * mLast is dropped because the cached view shows a slide from the old list.
         */
        void ReLoad(ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> ch) {
            sarry.clear();
            mLast = null;
            sarry = ch;
            // An empty list leaves the dots and the bInit flag as they were; the pager is notified
            // either way, as its count changed.
            if (!sarry.isEmpty()) {
                bInit = true;
                drawPoint();
                bUpdate = true;
                mbInitViewPager = true;
            }
            adapter.notifyDataSetChanged();
        }

        public boolean isInited() {
            return bInit;
        }

        /**
         * While mLast holds the extra page's view, that view stays attached when its page is
         * destroyed, since page 0 may be showing the same view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position != sarry.size()) {
                ((ViewPager) container).removeView((View) object);
            } else if (mLast == null) {
                ((ViewPager) container).removeView((View) object);
            }
        }

        /**
         * Three slides give four pages; no slides give zero pages rather than a lone extra page.
         */
        @Override
        public int getCount() {
            return sarry.size() != 0 ? sarry.size() + 1 : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = null;

            // Page 0 reuses the cached extra-page view, which is already in the container, so it
            // is not added again.
            if (position == 0 && mLast != null) {
                imageLayout = mLast;
            } else {
                // the extra last page repeats the first slide
                boolean blast = position == sarry.size();
                SliberImageHolder holder = null;
                imageLayout = inflater.inflate(
                        R.layout.item_pager_image, container, false);
                holder = new SliberImageHolder();
                holder.im = (ImageView) imageLayout
                        .findViewById(R.id.image);
                // Opens NewsDetailVideoActivity with the node id, narrowed to int, under "index"
                // and the title under the key "tilte", both read from the holder set below.
                imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SliberImageHolder holder = (SliberImageHolder) view
                                .getTag();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", (int) holder.id);
                        bundle.putString("tilte", holder.txt);
                        intent.setClass(view.getContext(),
                                NewsDetailVideoActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                holder.sp = (ProgressBar) imageLayout
                        .findViewById(R.id.loading);
                imageLayout.setTag(holder);
                holder.im.setTag(holder);

                if (blast) {
                    mLast = imageLayout;
                }
                
                // Set after the view is cached, so the extra page loads slide 0's data.
                if (blast) {
                    position = 0;
                }

                if (!sarry.isEmpty() && position < sarry.size()) {
                    if (position == 0) {
                        // The caption is reset to the first slide whenever page 0 or its copy is
                        // built.
                        mtxtCommandTitle.setText(sarry.get(0).newsTitle);
                    }

                    String imgPath = sarry.get(position).newsThumb;
                    holder.path = UtilHelp.getImagePath(imgPath);
                    holder.id = sarry.get(position).id;
                    holder.txt = sarry.get(position).newsTitle;
                    UtilHelp.LoadImageFormUrl(holder.im, holder.path, holder.sp);
                }
                container.addView(imageLayout);
            }
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pager state is kept through the activity bundle by saveInstanceState and init, so the
         * framework hooks are left empty.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Same handling as the slideshow branch of CustomItemAdapter.onUpdate: parse, replace the
         * caption list, reload the pager.
         */
        @Override
        public void onFinished(JSONObject json, boolean bAppend) {
            if (json != null) {
                ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> socityNewsAarry = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();
                assembleRecommend(json, socityNewsAarry);
                commmandNewsAarry.clear();
                commmandNewsAarry = socityNewsAarry;
                if (adapter != null)
                    adapter.ReLoad(socityNewsAarry);
            }
        }
    }

    /**
     * Runs on the executor thread and only posts a message; the handler moves the pager and
     * increments the counter. With three dots a counter of 3 wraps to 0 and 4 wraps to 1, so the
     * timer never targets the extra page.
     */
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {

            synchronized (adViewPager) {
                if (imageViews != null && isAutoPlay) {
                    if (atomicInteger.get() > imageViews.length - 1) {
                        atomicInteger.getAndAdd(-imageViews.length);
                    }
                    Message msg = hander.obtainMessage(FLIP_IMG);
                    msg.obj = atomicInteger.get();
                    hander.sendMessage(msg);
                }

            }
        }
    }

    /**
     * Draws one 6 dp dot per slide with a 6 dp right gap, first dot white, and replaces any dots
     * already drawn. Returns early on an empty list, leaving existing dots in place.
     */
    private void drawPoint() {
        if (mPointGroup == null || sarry.isEmpty()) return;
        
        if(mPointGroup != null){
            mPointGroup.removeAllViews();
        }

        imageViews = new ImageView[sarry.size()];
        for (int i = 0; i < sarry.size(); i++) {
            imageView = new ImageView(this);
            int px = Util.dp2px(this, 6);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px,px);
            lp.setMargins(0, 0, px, 0);
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i]
                        .setBackgroundResource(R.drawable.idx_splash_dot_white);
            } else {
                imageViews[i]
                        .setBackgroundResource(R.drawable.idx_splash_dot_grey);
            }
            mPointGroup.addView(imageViews[i]);
        }
        mPointGroup.setId(imageViews.length);

    }

    /**
     * Created during activity construction on the main thread, so every case below runs on the UI
     * thread.
     */
    public Handler hander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Moves only while this activity is on top, so the counter does not advance behind
            // another screen. Going to page 0 jumps without animation: with three slides the timer
            // shows 0, 1, 2, then snaps back to 0.
            case FLIP_IMG: {
                int nIndex = (Integer) msg.obj;
                if (imageViews != null && isTopActivity()) {
                    if (nIndex >= 0 && nIndex < imageViews.length) {
                        adViewPager.setCurrentItem(nIndex, nIndex != 0);
                    }
                    atomicInteger.incrementAndGet();
                }
            }
                break;
            // Moves the pager to a valid slide index the same way, without touching the counter.
            case SLIDE_RECOMMEND: {
                int nIndex = (Integer) msg.obj;
                if (imageViews != null && nIndex >= 0
                        && nIndex < imageViews.length) {
                    adViewPager.setCurrentItem(nIndex, nIndex != 0);
                    return true;
                }
            }
                break;
            case GET_IMPORTTANT_NEWS: {
                String msgtxt = (String) msg.obj;
                mNotifyContexttx.setText(msgtxt);
            }
                break;
            case GET_USERIMG: {
                // The loaded picture replaces the drawer portrait; no progress bar is passed.
                String imgpth = msg.obj.toString().trim();
                UtilHelp.LoadImageFormUrl(mUserImage, imgpth, null);
            }
                break;
            default:
                return false;
            }
            return false;
        }
    });
    
    /**
     * Compares the class name of the top activity of the current task, from getRunningTasks(1),
     * with TAG; an empty task list counts as not on top.
     */
    private boolean isTopActivity(){
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (TAG.equals(cpn.getClassName()))
                isTop = true;
        }
        return isTop;
    }

    /**
     * The constructor flags are stored; the work is decided by USEDB. With the database,
     * onPreExecute restarts loader 0 and doInBackground saves both downloads under the loader's
     * keys. Without it, doInBackground parses into the two lists below and onPostExecute applies
     * them on the UI thread.
     */
    protected class SyncColumnMenuTask extends AsyncTask<String, String, Void> {
        CustomeProgressDialog mLoading;
        private long mBaseId;
        @SuppressWarnings("unused")
        boolean mbNext;
        boolean mbAddTail = false;
        @SuppressWarnings("unused")
        private boolean bshowProcessBar;
        String mKeys[];
        private String mKey;

        SyncColumnMenuTask(long baseId, 
        boolean bNext, boolean bAddTail,boolean  showProcessBar) {
            mBaseId = baseId;
            mbNext = bNext;
            mbAddTail = bAddTail;
            bshowProcessBar  = showProcessBar;
            
        }

        @Override
        protected void onPreExecute() {
            if (USEDB) {
                NodeLoaderCb loaderCb = new NodeLoaderCb(
                        NavigationActivitiy.this, mCustomItemAdapter);
                String strURl = "services/menu/menu-app";
                // The keys are URL-encoded relative paths, the same form used by saveDb and
                // compared in CustomItemAdapter.onUpdate. mKeys[0] is the menu and mKeys[1] the
                // slideshow.
                mKey = Uri.encode(strURl + ".json");
                mKeys = new String[2];
                mKeys[0] = Uri.encode(strURl + ".json");
                strURl = "services/service_main_slideshow";
                mKeys[1] = Uri.encode(strURl + ".json");
                Bundle bundle = new Bundle();
                bundle.putString("query", mKey);
                bundle.putBoolean("append", false);
                bundle.putStringArray("querylist", mKeys);
                // The loader is restarted before the downloads begin, with the menu key as its
                // main query and both keys in "querylist".
                getSupportLoaderManager().restartLoader(0, bundle, loaderCb);
            } 
        }

        /**
         * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        ArrayList<dMenuItem> columsAarry = new ArrayList<dMenuItem>();
        ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> socityNewsAarry = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();

        @Override
        protected Void doInBackground(String... strings) {
            // mKeys and mKey are set only when USEDB is true, and they are read here only on that
            // same branch. A failed download leaves the stored record or list untouched.
            String strURl = "services/service_main_slideshow";
            JSONObject jsonObject = mApi.httpGetJson(mApi
                    .makeUrl(strURl + ".json"));
            // Without the database, the parsed lists are handed on in onPostExecute.
            if (jsonObject != null) {
                if (USEDB) {
                    saveDb(mKeys[1], jsonObject.toString());
                } else {
                    assembleRecommend(jsonObject, socityNewsAarry);
                }
            }
            jsonObject = mApi.httpGetJson(mApi.makeUrl("services/menu/menu-app.json"));
            if (jsonObject != null) {
                if (USEDB) {
                    saveDb(mKey, jsonObject.toString());
                } else {
                    assembleNodes(jsonObject, columsAarry);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mLoading != null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
            if (!USEDB) {
                // An empty slide list still goes to ReLoad, which keeps the old dots but updates
                // the page count.
                commmandNewsAarry = socityNewsAarry;
                adapter.ReLoad(socityNewsAarry);
                // Like the cached path, an empty menu leaves the grid to the next resume.
                if (!columsAarry.isEmpty()) {
                    mCustomItemAdapter.update(columsAarry);
                }
            }
        }
    }

    /**
     * Walks the "tree" object. Each entry's "link" gives the title, path, weight and a
     * has_children count stored as a string. Any missing field or non-numeric count stops the
     * walk, but items added so far are kept and still sorted by dMenuItem's natural order.
     */
    void assembleNodes(JSONObject jsonObject,
            ArrayList<dMenuItem> columsAarry) {
        try {
            JSONObject result = jsonObject.getJSONObject("tree");
            if (result != null) {
                @SuppressWarnings("rawtypes")
                Iterator keys = result.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    JSONObject item = (JSONObject) result.get(key);
                    JSONObject link = (JSONObject) item.get("link");
                    dMenuItem col = new dMenuItem();
                    col.title = (String) link.get("title");
                    // Top-level entries whose title contains this text are left out of the menu.
                    if(col.title.contains("幻灯片")){
                        continue;
                    }
                    col.path = (String) link.get("path");
                    col.weight = link.getInt("weight");
                    String childrenSum = (String) link.get("has_children");
                    if (Integer.valueOf(childrenSum).intValue() != 0) {
                        JSONObject children = item.getJSONObject("children");
                        if (children != null) {
                            List<dMenuItem> childMenus = new ArrayList<dMenuItem>();
                            @SuppressWarnings("rawtypes")
                            Iterator ckeys = children.keys();
                            while (ckeys.hasNext()) {
                                String ckey = (String) ckeys.next();
                                // Children are matched by key here, not by title. The first
                                // matching child gives the column its slidePath and ends the child
                                // loop, so children that come after it in iteration order are
                                // dropped.
                                if(ckey.contains("幻灯片")){
                                    JSONObject citem = (JSONObject) children
                                            .get(ckey);
                                    JSONObject clink = (JSONObject) citem
                                            .get("link");
                                    col.slidePath = (String) clink.get("path");
                                    break;
                                }
                                dMenuItem ccol = new dMenuItem();
                                JSONObject citem = (JSONObject) children
                                        .get(ckey);
                                JSONObject clink = (JSONObject) citem
                                        .get("link");
                                ccol.title = (String) clink.get("title");
                                ccol.path = (String) clink.get("path");
                                String subChildrenSum = (String) clink
                                        .get("has_children");
                                if (Integer.valueOf(subChildrenSum)
                                        .intValue() != 0) {
                                    JSONObject subchildren = citem
                                            .getJSONObject("children");
                                    @SuppressWarnings("rawtypes")
                                    Iterator ccit = subchildren.keys();
                                    // Grandchildren are only searched for a slide entry; none of
                                    // them become menu items.
                                    while (ccit.hasNext()) {
                                        String cckey = (String) ccit.next();
                                        
                                        if (cckey.contains("幻灯片")) {
                                            JSONObject ccitem = (JSONObject) subchildren
                                                    .get(cckey);
                                            JSONObject cclink = (JSONObject) ccitem
                                                    .get("link");

                                            ccol.slidePath = (String) cclink
                                                    .get("path");
                                            break;
                                        }
                                    }
                                }
                                childMenus.add(ccol);
                            }
                            // subMenu stays null when every child was skipped, which sends the
                            // column to CommonNewsController in InflateMenus.
                            if (childMenus != null && childMenus.size() > 0) {
                                col.subMenu = childMenus;
                            }
                        }
                    }
                    columsAarry.add(col);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(columsAarry);
    }

    /**
     * Turns each entry of "result" into a slide: "nid" as id, node type "news" as typeId 0 and any
     * other type as 1, plus title and thumbnail. A malformed entry stops the loop, keeping the
     * slides parsed before it.
     */
    void assembleRecommend(JSONObject jsonObject,
            ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> socityNewsAarry) {
        try {
            JSONArray result = jsonObject.getJSONArray("result");
            if (result != null) {

                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = (JSONObject) result.get(i);
                    SocirtyNewsEntity.SocirtyNewsChannel snews = new SocirtyNewsEntity.SocirtyNewsChannel();
                    snews.id = item.getLong("nid");
                    String type = item.getString("node_type");
                    if (type.equals("news")) {
                        snews.typeId = 0;
                    } else {
                        snews.typeId = 1;
                    }
                    snews.newsTitle = item.getString("node_title");
                    snews.newsThumb = item
                            .getString("field_new_app_slideshow");
                    socityNewsAarry.add(snews);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores one JSON document per URL key: rows matching the key are updated, and a row is
     * inserted when none was updated. Called from doInBackground, so it runs on the worker thread,
     * and errors are only printed.
     */
    public void saveDb(String url, String content) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("list", content);
        try {
            int ret = getContentResolver().update(Node.NodeList.CONTENT_URI,
                    values, "url=?", new String[] { url });
            if (ret < 1) {
                getContentResolver().insert(Node.NodeList.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
