/*
 * Keeps the numeric column-type ids and the intent action strings used across the app, and links
 * server URLs to column ids in a private SharedPreferences file named SAVE_KEY_ID.
 * getTypeBySeverUrl hands out ids for URLs and stores the mapping in both directions, so
 * getServerUrlByType can later turn such an id back into its URL. Banner image URLs are stored per
 * column id under "<id>_banner" keys, which isHasBannerViewByType and getTypeBannerUrl read. The
 * two goto methods open SliderMenuActivity with extras that name the fragment to show, and
 * gotoNewListreq first passes its URL through the id mapping.
 */
package com.norrenia.yscms.app.frag;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norrenia.yscms.App;
import com.norrenia.yscms.app.act.SliderMenuActivity;

/**
 * The fixed ids below are all under 10201, the first value getTypeBySeverUrl can hand out, so
 * stored ids never collide with these constants.
 */
public class ColumnTYPE {
	/**
	 * Evaluated once, when the class is first loaded, from the application package name, and used
	 * by every helper below as the SharedPreferences file name.
	 */
	public static final String SAVE_KEY_ID = App.getInstance().getPackageName() + ".ColumnTYPE";
	public static final  int HEAD_TYPE                = 1;
	public static final  int FINNACE_TYPE             = 2;
	public static final  int OLYMICE_TYPE             = 3;
	public static final  int CULTURE_TYPE             = 4;
	public static final  int AFFAIRUIE_TYPE           = 5;
	public static final  int SPORT_TYPE               = 6;
	public static final  int LIFE_TYPE                = 7;
	public static final  int MUSUM_TYPE               = 8;
	public static final  int TRAVEL_TYPE              = 9;
	public static final  int VIDEO_TYPE               = 10;
	public static final  int POLITICS_NEWS_TYPE       = 11;
	public static final  int CAREER_NEWS_TYPE         = 12;
	public static final  int INTERNAL_NEWS_TYPE       = 13;
	public static final  int EXTERNAL_NEWS_TYPE       = 14;
	public static final  int HONG_HE_TOUR_TYPE        = 15;  // 手机游
	public static final  int WORLD_PHOTOS_TYPE        = 17;
	public static final  int NEWS_PERSPECTIVE_TYPE    = 18;  // 第三隻眼
	public static final  int HONGHE_POLICEMANE_TYPE       = 19; //警界风采
	public static final  int HONGHE_CAR_TYPE              = 20; //车友之家
	
	
	
	/**
	 * Ids 21 to 32 are per-area news columns, named by the Chinese place name in each trailing
	 * comment.
	 */
	public static final  int NEWS_MILE                = 21; // 弥勒
	public static final  int NEWS_JIANSHUI            = 22; // 建水
	public static final  int NEWS_HEKOU               = 23; // 河口
	public static final  int NEWS_LUXI                = 24; // 泸西
	public static final  int NEWS_SHIPING             = 25; // 石屏
	public static final  int NEWS_PANGBIAN            = 26; // 屏边
	public static final  int NEWS_LVCHUN              = 27; // 绿春
	public static final  int NEWS_HONGHE              = 28; // 红河
	public static final  int NEWS_JINGPING            = 29; // 金平
	public static final  int NEWS_MEMGZI              = 30; // 蒙自
	public static final  int NEWS_GEJIU               = 31; // 个旧
	public static final  int NEWS_KAIYUAN             = 32; // 开远
	public static final  int ACTIVIY_ACITON           = 33; // 活动
	public static final  int ELEMNET_OFFICE           = 89;
	 /**
     * 频道等级栏目：法治红河
     */
    public static final int HONGHE_FAZHIHONGHE_TYPE = 35;
    /**
     * 频道等级栏目：这里红河
     */
    public static final int HONGHE_ZHELIHONGHE_TYPE = 36;
    /**
     * 频道等级栏目：记录片
     */
    public static final int HONGHE_JILUPIAN_TYPE = 37;
    /**
     * 频道等级栏目：哈尼新闻
     */
    public static final int NEWS_HANIYUNEWS_TYPE = 38;
    /**
     * 频道等级栏目：彝语新闻
     */
    public static final int HONGHE_YIYUNEWS_TYPE = 39;
    /**
     * 频道等级栏目：民族工作
     */
    public static final int HONGHE_MINZUNEWS_TYPE = 40;
    /**
     * 频道等级栏目：安县新闻
     */
    public static final int NEWS_ANXIANNEWS_TYPE = 41;
    /**
     * 红河娱乐直播
     */
    public static final int HONGHE_COLUMN_TYPE = 42;
    /**
     * 直播间
     */
    public static final int NEWS_ZHIBOJIAN = 102;
    /**
     * 频道等级栏目：红河首页
     */
    public static final int HEKOU_HEAD = 103;
    /**
     * 频道等级栏目：红河新闻
     */
    public static final int HEKOU_NEWS = 104;
    /**
     * 频道等级栏目：悦读
     */
    public static final int HEKOU_READ_TIME = 105;
    /**
     * 频道等级栏目：越南语
     */
    public static final int HEKOU_VIETNAMESE_LANGUAGE = 106;
    /**
     * 频道等级栏目：东盟观察
     */
    public static final int HEKOU_ASEAN = 107;
    /**
     * 频道等级栏目：精品放送
     */
    public static final int HEKOU_JING_PIN_FANG_SONG = 108;
    /**
     * 频道等级栏目：新华收听
     */
    public static final int NEWS_XINHUA_SHITING = 109;
    /**
     * 红河新闻：红河党风
     */
    public static final int HONGHE_DANGFENG_TYPE = 110;
    /**
     * 红河新闻：党旗飘飘
     */
    public static final int HONGHE_DANGQI_TYPE = 111;
    /**
     * 在新闻列表切换直播界面
     */
    public static final int NEWS_ACTVCE_LIVE_TYPE = 112;
    /**
     * 民族工作：天眼追凶
     */
    public static final int NEWS_TMZL_TYPE = 113;
    /**
     * 历史人物：历史人物
     */
    public static final int NEWS_LSRW_TYPE = 114;
    /**
     * 记住民族
     */
    public static final int NEWS_JZMZ_TYPE = 137;
    
    /**
     * 民族MTV
     * */
    public static final int NEWS_MZMTV_TYPE = 136;
    /**
     * 我的影视，收藏
     */
    public static final int MY_FAVRITY_TYPE = 138;
    /**
     * 我们一起
     */
    public static final int NEWS_WMYS_TYPE = 147;
    /**
     * 国内新闻
     */
    public static final int NEWS_GN_TYPE = 115;
    /**
     * 国际新闻：国际新闻
     */
    public static final int NEWS_GJXW_TYPE = 116;
    /**
     * Video column ids follow on from 116 as a consecutive block, 117 to 122.
     */
    public static final int VIDEO_MZ_TYPE = 117;
    public static final int VIDEO_XWXC900_TYPE = 118;
    public static final int VIDEO_FZSY_TYPE = 119;
    public static final int VIDEO_WMDJ_TYPE = 120;
    public static final int VIDEO_MZSC_TYPE = 121;
    public static final int VIDEO_JLZT_TYPE = 122;
    // ---------------------------------------------广播--------------------------------------------
    public static final  int BROADCAST_CZMZ_TYPE      = 127;
    public static final  int BROADCAST_ZAMZ_TYPE      = 126; //综合民族
    public static final  int BROADCAST_YSLM_TYPE      = 128;//影视栏目
    public static final  int BROADCAST_MZRX_TYPE      = 129;
    public static final  int BROADCAST_QTZT_TYPE      = 133; //其他直播
    /**
     * Unlike the column ids nearby, these two values are message codes, not columns.
     */
    public static final  int SWITCH_RADIO_MSG         = 344;
    public static final  int STOP_RADIO_MSG           = 434;

    public static final  int LIVE_RAdIO_MSG_TYPE      = 132;
    public static final  int BROCAST_MSG_TYPE         =  131;
    // --------------------------------广播通信--------------------------------------------
    public static final  String REVICE_ACTION_RADIO_MSG = "com.norrenia.core.common.radio.msg";
    public static final  String PLAY_RADIO_ACTION       = "com.norrenia.lscms.radio.PLAY_ACTION";
    public static final  String PAUSE_RADIO_ACTION      = "com.norrenia.lscms.radio.PAUSE_ACTION";
    public static final  String PLAY_RADIO_ERROR        = "com.norrenia.lscms.radio.RADIO_ERROR ";








   
   /**
    * Intent action string for a successful login.
    */
   public static final String ACTION_LOGIN_OK ="com.norrenia.honghe.app.IntentConstants_LOGIN_OK_ACTION";
    

	// --------------------------------------滑动菜单模块------------------------------------
	    /**
	     * 无名美食
	     * */
	public static final int SLIDER_WMSP_TYPE= 123;
	   /**
		* 政务服务
		* */
	public static final int SLIDER_ZYFW_TYPE= 124;
    /**
	* 收藏
	* */
    public static final int FAVIRITY_TYPE= 125;
    
    /**
     * 类型，电台直播，获取电台服务id,HashMap<Integer, Integer>
     * */
    public static final int MSG_DISCLARE_TYPE =134;
	// --------------------------------------滑动菜单模块end------------------------------------
    public static final int HONGHE_HANGYEXINSHIYE_TYPE=45;
    /**
     * Activity-related column ids 46 to 48 follow HONGHE_HANGYEXINSHIYE_TYPE (45) in order.
     */
    public static final int HONGHE_ACTIVITY_BIG_TYPE=46;  //大型活动
    public static final int HONGHE_ACTIVITY_LIVE_TYPE=47;  //活动直播
    public static final int HONGHE_ACTIVITY_CANJIA_TYPE=48;  //我要参加
    // 获取保存里的类型id
    public static int getTypeBySeverUrl(Context mContext,String server_url) {
        SharedPreferences share = mContext.getSharedPreferences(SAVE_KEY_ID, Context.MODE_PRIVATE);
        // Zero serves as the "not yet mapped" marker, since no URL is ever given id 0.
        int get_type = share.getInt(server_url, 0);
        if(get_type==0){// 没有保存过，先新建一个
            // The counter starts at 10200 and is incremented before use, so the first new URL gets
            // 10201 and the next gets 10202, while a URL already stored keeps its id on every
            // later call.
            int now_type = share.getInt("ColumnTYPE_last", 10200);
            now_type++;
            SharedPreferences.Editor s_lite = share.edit();
            s_lite.putInt(server_url, now_type);
            s_lite.putInt("ColumnTYPE_last", now_type);
            // Stores the reverse mapping under the id written as a decimal string, for example
            // "10201", which is the key getServerUrlByType reads.
            s_lite.putString(""+now_type, server_url);
            // All three writes go in one commit, so the forward mapping, the reverse mapping and
            // the counter are saved together, and the next new URL cannot reuse this id.
            s_lite.commit();
            get_type = now_type;
        }
        return get_type;
    }
    /**
     * is_has_view is the column id and serves as the key prefix, so id 10201 is stored under
     * "10201_banner". Passing an empty URL makes isHasBannerViewByType report false for that id.
     */
    public static void setTypeHasBannerView(Context mContext,int is_has_view,String headImageurl) {
        SharedPreferences share = mContext.getSharedPreferences(SAVE_KEY_ID, Context.MODE_PRIVATE);
        share.edit().putString(is_has_view+"_banner",headImageurl).commit();
    }
    /**
     * True only when a non-empty banner URL has been stored for this id with setTypeHasBannerView.
     */
    public static boolean isHasBannerViewByType(Context mContext,int mColumnId ) {
        SharedPreferences share = mContext.getSharedPreferences(SAVE_KEY_ID, Context.MODE_PRIVATE);
        String url = share.getString(mColumnId+"_banner","");
        return !TextUtils.isEmpty(url);
    }
    /**
     * Returns "" for any id that getTypeBySeverUrl did not hand out, including the fixed constants
     * above.
     */
    public static String getServerUrlByType(Context mContext,int mColumnId ) {
        SharedPreferences share = mContext.getSharedPreferences(SAVE_KEY_ID, Context.MODE_PRIVATE);
        return share.getString(""+mColumnId,"");
    }
    /**
     * Same key as isHasBannerViewByType, so a non-empty result here means that check is true.
     */
    public static String getTypeBannerUrl(Context mContext,int mColumnId ) {
        SharedPreferences share = mContext.getSharedPreferences(SAVE_KEY_ID, Context.MODE_PRIVATE);
        return share.getString(mColumnId+"_banner","");
    }
    /**
     * Passes the URL to CommWebFragment as is, so unlike gotoNewListreq it neither hands out nor
     * stores a column id.
     */
    public static void gotoComWebreq(Context mContext, String url,String title){
    	 // SliderMenuActivity gets the fragment to show as a class name in "fragment_name",
    	 // together with the title and the URL.
    	 Intent intent = new Intent(mContext, SliderMenuActivity.class);
         intent.putExtra("fragment_title", title);
         intent.putExtra("fragment_url", url);
         intent.putExtra("fragment_name", CommWebFragment.class.getName());
         mContext.startActivity(intent);
    }
    public static void gotoNewListreq(Context mContext, String url,String title){
    	 // Opens HeadLineFragment with the column type mapped to url and the given title.
    	 Intent intent = new Intent(mContext, SliderMenuActivity.class);
         intent.putExtra("fragment_title", title);
         // The first time a URL is opened, this call stores a new column id for it, and later
         // calls reuse that id. The fragment receives the id under "type" instead of the URL, and
         // getServerUrlByType can turn it back into the URL.
         intent.putExtra("type", getTypeBySeverUrl(mContext, url));
         intent.putExtra("fragment_name", HeadLineFragment.class.getName());
         mContext.startActivity(intent);
    }
}
