/*
 * Fetches a paged list of news items for one column type from the app's JSON API and turns each
 * entry of the response's "result" array into a SocirtyNewsChannel. start picks an endpoint path
 * from mColumnType, and getDocObjectParam appends that path and the page number to the session's
 * base URL. It then hands the request, together with bAddTail, to the inherited getData.
 * jsonToBean overrides the superclass's conversion from JSONObject to the list and delegates the
 * per-item parsing to assembleNodes. The column type given to a constructor also becomes part of
 * the name passed to DataFileCacheManager, while setColumnType only changes which endpoint later
 * start calls use.
 */
package com.norrenia.yscms.app.business;

import android.content.Context;
import android.text.TextUtils;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.App;
import com.norrenia.yscms.app.frag.ColumnTYPE;
import com.norrenia.yscms.business.SocirtyNewsEntity;
import com.norrenia.yscms.ui.Util;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.business.json.AppApiImpl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The generic argument fixes the data type handled by the superclass to a list of channels, which
 * is what jsonToBean has to return.
 */
public class HeadlineListManager extends DataFileCacheManager<ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>> {
    /**
     * Base of the name passed to the superclass; both constructors append the column type so each
     * column gets a distinct name.
     */
    public static final String HEADLINELISTMANAGER = "HeadlineListManager.tx";
    /**
     * Taken from the App singleton when the instance is created; getDocObjectParam reads its base
     * URL for every request.
     */
    private AppApiImpl mSession = App.getInstance().getmSession();
    /**
     * Chooses the endpoint in start; it is set by both constructors and by setColumnType.
     */
    private int mColumnType; //请求数据类型

    public HeadlineListManager(Context context, String cityName,int columnType) {
        // Column type 5, for example, gives the superclass the name "HeadlineListManager.tx_5".
        super(context, cityName, HEADLINELISTMANAGER + "_" + columnType);
        this.mColumnType = columnType;
    }

    public HeadlineListManager(Context context, String cityName,int columnType, boolean isLooper) {
        // With isLooper true, column 5 yields "HeadlineListManager.tx_5_LooperImg", which keeps
        // the looper variant apart from the plain list of the same column; with false the name
        // equals the one from the three-argument constructor.
        super(context, cityName, HEADLINELISTMANAGER + "_" + columnType+(isLooper?"_LooperImg":""));
        this.mColumnType = columnType;
    }

    /**
     * Only the endpoint chosen by later start calls changes; the name given to the superclass at
     * construction still carries the original column type.
     */
    public void setColumnType(int columnType) {
        this.mColumnType = columnType;
    }

    /**
     * Builds the endpoint path for mColumnType and requests page offset; bAddTail is forwarded
     * unchanged to getData. Several column types share one endpoint: HEAD_TYPE and AFFAIRUIE_TYPE
     * both use sevice_news_list.json, and FAVIRITY_TYPE and MY_FAVRITY_TYPE both use
     * service_favorites.json.
     */
    public void start(boolean bAddTail, int offset) {
        // Every fixed path ends in "?" so that getDocObjectParam can append the page query
        // directly.
        String param ="/services/";
        switch (mColumnType){
            case ColumnTYPE.HEAD_TYPE: //精彩导读，最新
                param=param+"sevice_news_list.json?";
                break;
            case ColumnTYPE.AFFAIRUIE_TYPE://县情概况
                param=param+"sevice_news_list.json?";
                break;
            case ColumnTYPE.POLITICS_NEWS_TYPE: //专题
                param=param+"sevice_yaowen.json?";
                break;
            case ColumnTYPE.CAREER_NEWS_TYPE: //民生
                param=param+"sevice_minsheng_news.json?";
                break;
            case ColumnTYPE.INTERNAL_NEWS_TYPE: //市州要闻
                param=param+"sevice_yaowen.json?";
                break;
            case ColumnTYPE.EXTERNAL_NEWS_TYPE:
                param=param+"sevice_huati.json?";
                break;
            case ColumnTYPE.HONG_HE_TOUR_TYPE:
                param=param+"service_aixin.json?";
                break;
            case ColumnTYPE.WORLD_PHOTOS_TYPE: //图片新闻
                param=param+"service_imagenews_node.json?";
                break;
            case ColumnTYPE.NEWS_PERSPECTIVE_TYPE: //云境
                param=param+"main_news_column_4368573.json?";
                break;
            case ColumnTYPE.HONGHE_POLICEMANE_TYPE: //十大
                param=param+"main_news_column_week.json?";
                break;
            case ColumnTYPE.HONGHE_CAR_TYPE:
                param=param+"main_news_column_shilu.json?";
                break;
            case ColumnTYPE.NEWS_MILE: //弥勒
                param=param+"mile.json?";
                break;
            case ColumnTYPE.NEWS_JIANSHUI: //建水
                param=param+"jianshui.json?";
                break;
            case ColumnTYPE.NEWS_HEKOU: //河口
                param=param+"hekou.json?";
                break;
            case ColumnTYPE.NEWS_LUXI: //路西
                param=param+"luxi.json?";
                break;
            case ColumnTYPE.NEWS_SHIPING: //石屏
                param=param+"shiping.json?";
                break;
            case ColumnTYPE.NEWS_PANGBIAN: //蓬边
                param=param+"pangbian.json?";
                break;
            case ColumnTYPE.NEWS_LVCHUN: //绿春
                param=param+"lvchun.json?";
                break;
            case ColumnTYPE.NEWS_HONGHE: //红河
                param=param+"honghe.json?";
                break;
            case ColumnTYPE.NEWS_JINGPING: //金屏
                param=param+"jingping.json?";
                break;
            case ColumnTYPE.NEWS_MEMGZI: //蒙自
                param=param+"memgzi.json?";
                break;
            case ColumnTYPE.NEWS_GEJIU: //个旧
                param=param+"gejiu.json?";
                break;
            case ColumnTYPE.NEWS_KAIYUAN: //开远
                param=param+"kaiyuan.json?";
                break;
            case ColumnTYPE.ACTIVIY_ACITON: //活动
                param=param+"app_active_list.json?";
                break;
            case ColumnTYPE.HONGHE_FAZHIHONGHE_TYPE:
                param=param+"main_news_fazhihonghe.json?";
                break;
            case ColumnTYPE.HONGHE_ZHELIHONGHE_TYPE:
                param=param+"main_news_zhelihonghe.json?";
                break;
            case ColumnTYPE.HONGHE_JILUPIAN_TYPE:
                param=param+"main_news_jilupian.json?";
                break;
            case ColumnTYPE.NEWS_HANIYUNEWS_TYPE: //哈尼融合报
                param=param+"main_news_column_haniyunews.json?";
                break;
            case ColumnTYPE.HONGHE_YIYUNEWS_TYPE: //彝韵快报
                param=param+"main_news_column_yiyunews.json?";
                break;
            case ColumnTYPE.HONGHE_MINZUNEWS_TYPE: //民族节庆
                param=param+"main_news_column_minzunews.json?";
                break;
            case ColumnTYPE.NEWS_ANXIANNEWS_TYPE: //暗娴
                param=param+"main_news_column_anxiannews.json?";
                break;
            case ColumnTYPE.HONGHE_COLUMN_TYPE: //头条热闻
                param=param+"main_news_column.json?";
                break;
            case ColumnTYPE.HONGHE_HANGYEXINSHIYE_TYPE: //头条热闻
                param=param+"main_news_column_hyxsy.json?";
                break;
            case ColumnTYPE.HONGHE_ACTIVITY_BIG_TYPE: //党建党务
                param=param+"sevice_dxhd.json?";
                break;
            case ColumnTYPE.HONGHE_ACTIVITY_LIVE_TYPE: //直播
                param=param+"main_news_huodonglive.json?";
                break;
            case ColumnTYPE.ELEMNET_OFFICE:
                param=param+"sevice_dianzizhengwu.json?";
                break;
            case ColumnTYPE.NEWS_ZHIBOJIAN: //群组
                param=param+"sevice_yaowen.json?";
                break;
            case ColumnTYPE.HEKOU_HEAD: //微咖头条
                param=param+"main_news_hekoutoutiao.json?";
                break;
            case ColumnTYPE.HEKOU_NEWS: //微咖新闻
                param=param+"main_news_hekounews.json?";
                break;
            case ColumnTYPE.HEKOU_READ_TIME: //微咖读书
                param=param+"main_news_dushu.json?";
                break;
            case ColumnTYPE.HEKOU_VIETNAMESE_LANGUAGE: //微咖阅语
                param=param+"main_news_yueyu.json?";
                break;
            case ColumnTYPE.HEKOU_ASEAN: //微咖懂萌
                param=param+"main_news_dongmeng.json?";
                break;
            case ColumnTYPE.HEKOU_JING_PIN_FANG_SONG: //微咖访谈
                param=param+"main_news_fangsong.json?";
                break;
            case ColumnTYPE.NEWS_XINHUA_SHITING: //微咖文化风俗
                param=param+"service_whly.json?";
                break;
            case ColumnTYPE.HONGHE_DANGFENG_TYPE: //微咖清風
                param=param+"main_news_dangfeng.json?";
                break;
            case ColumnTYPE.HONGHE_DANGQI_TYPE: //微咖党旗红
                param=param+"main_news_dangqi.json?";
                break;
            case ColumnTYPE.NEWS_TMZL_TYPE: //梯媒招录
                param=param+"service_tmzl.json?";
                break;
            case ColumnTYPE.NEWS_LSRW_TYPE: //梅姐秀--历史人物
                param=param+"service_lsrw.json?";
                break;
            case ColumnTYPE.NEWS_GN_TYPE: //梅姐秀--国内同步
                param=param+"sevice_gn.json?";
                break;
            case ColumnTYPE.NEWS_GJXW_TYPE:
                param=param+"sevice_gjxw.json?";
                break;
            case ColumnTYPE.VIDEO_MZ_TYPE: //梅姐秀
                param=param+"main_news_column_mz.json?";
                break;
            case ColumnTYPE.VIDEO_XWXC900_TYPE: //梅姐秀--特约
                param=param+"main_news_column_xwxc900.json?";
                break;
            case ColumnTYPE.VIDEO_FZSY_TYPE: //梅姐秀--特约
                param=param+"main_news_fzsy.json?";
                break;
            case ColumnTYPE.VIDEO_WMDJ_TYPE: //梅姐秀--微梦党建
                param=param+"main_news_column_wmdj.json?";
                break;
            case ColumnTYPE.VIDEO_MZSC_TYPE: //梅姐秀--美肉商城
                param=param+"main_news_column_mzsc.json?";
                break;
            case ColumnTYPE.VIDEO_JLZT_TYPE: //梅姐秀--最新首页专题
                param=param+"main_news_column_jlzt.json?";
                break;
            case ColumnTYPE.SLIDER_WMSP_TYPE:
                param=param+"service_wmsp.json?";
                break;
            case ColumnTYPE.SLIDER_ZYFW_TYPE:
                param=param+"service_zyfw.json?";
                break;
            case ColumnTYPE.FAVIRITY_TYPE: //梅姐秀--我的收藏
                param=param+"service_favorites.json?";
                break;
            case ColumnTYPE.NEWS_MZMTV_TYPE:
                param=param+"main_news_column_mzmtv.json?";
                break;
            case ColumnTYPE.NEWS_JZMZ_TYPE:
                param=param+"sevice_news_jrmz.json?";
                break;
            case ColumnTYPE.MY_FAVRITY_TYPE: //梅姐秀--我的收藏
                param=param+"service_favorites.json?";
                break;
            case ColumnTYPE.NEWS_WMYS_TYPE: //文明课程
                param=param+"main_news_column_wenming.json?";
                break;


            // Column types without a fixed case look up their path through
            // ColumnTYPE.getServerUrlByType with the inherited context. A null or empty result
            // ends start without sending any request.
            default:
                String server =  ColumnTYPE.getServerUrlByType(context,mColumnType);
                if(TextUtils.isEmpty(server))
                    return;
                if (server.startsWith("services")){
                  param =  "/"+server;
                }else {
                  param =  "/"+server;
                }
                // The looked-up path is used as given after a leading slash, so a server value of
                // "services/foo" becomes "/services/foo.json?", while a value without that prefix
                // does not gain "/services/".
                param=param+".json?";
                break;
        }

        getDocObjectParam(bAddTail, param, offset);
    }

    /**
     * Concatenates the base URL, the path and the page number. With base URL B, HEAD_TYPE and
     * offset 2, the request goes to B + "/services/sevice_news_list.json?page=2". The current
     * token from App is set on the same builder.
     */
    private void getDocObjectParam(boolean bAddTail, String param, long offset) {
        String url = mSession.getBaseUrl();
        url +=param;
        url +="page=" + offset;
        getData(new DataRequest.HttpParamsBuilder().setUrl(url).setToken(App.getInstance().getCurrentToken()).build(), bAddTail);
    }

    /**
     * Prints the stack trace and returns null when assembleNodes throws ApiException, so callers
     * can receive a null list.
     */
    @Override
    public ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> jsonToBean(JSONObject jsonObject) {
        ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> dlist = null;
        try {
            dlist = assembleNodes(jsonObject);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return dlist;
    }

    /**
     * When the response has no "result" array, getJSONArray throws and the catch at the end
     * swallows it, so null is returned. An empty array gives an empty list. A failure partway
     * through the loop stops parsing at that entry and returns the items already added.
     */
    ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> assembleNodes(JSONObject jsonObject) throws ApiException {
        ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> socityNewsAarry = null;
        try {
            JSONArray result = jsonObject.getJSONArray("result");
            if (result != null) {
                socityNewsAarry = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();
                for (int i = 0; i < result.length(); ++i) {

                    // A non-object entry throws ClassCastException here, which ends the loop
                    // through the outer catch.
                    JSONObject item = (JSONObject) result.get(i);
                    SocirtyNewsEntity.SocirtyNewsChannel snews = new SocirtyNewsEntity.SocirtyNewsChannel();
                    // isNull is true both for a missing key and for JSON null, and in either case
                    // id keeps its default.
                    if (!item.isNull("nid")) {
                        snews.id = item.getLong("nid");
                    }

                    // 文章种类
                    String typrs = item.optString("node_type", "news");
                    // A missing node_type counts as "news" and gets 0. "active" and
                    // "shixianzhichuang" share 2, and any type not listed falls through to 1.
                    if (typrs.equals("news") || typrs.equals("politics") || typrs.equals("yingji_tongggao") || typrs.equals("museum") || typrs.equals("zimeiti")) {
                        // 文章
                        snews.typeId = 0; // type 为 0
                    } else if (typrs.equals("active")) {
                        // 活动
                        snews.typeId = 2;
                    }else if (typrs.equals("shixianzhichuang")) {
                        // 我要实现活动
                        snews.typeId = 2;
                    } else if (typrs.equals("special_topic")) {
                        // 专题
                        snews.typeId = 11;
                    } else if (typrs.equals("photos")){
                        // 图集
                        snews.typeId = 13;
                    }else {
                        snews.typeId = 1;
                    }

                    snews.newsTitle = item.optString("node_title");

                    // The thumbnail comes from the first non-empty field in a fixed order that
                    // starts here. Each later check runs only while img is still empty.
                    String img = item.optString("field_news_video_thumb_app");

                    // If field_news_thumb holds a JSON array, every entry is resolved through
                    // Util.getImagePath and joined with commas into groupThumbs. img takes the
                    // array's first entry, so an empty array leaves it empty for the fallbacks below.
                    if (img ==null || img.isEmpty()){
                        img = item.optString("field_news_thumb");
                        // When the value is a JSON array, optString returns the array's text, so
                        // finding "[" is how an array is told apart from a plain string.
                        int index =  img.indexOf("[");
                        if (index != -1){
                        JSONArray arr =  item.optJSONArray("field_news_thumb");
                        // If the value is a string that merely contains "[", arr is null and img
                        // keeps that string.
                        img = arr != null ? arr.optString(0) : img;
                        if (arr != null && arr.length() > 0 ){
                            String ims = "";
                            for (int k = 0 ; k< arr.length() ; k++){
                                ims +=Util.getImagePath(arr.get(k).toString());

                                // The separator is skipped after the last entry, so three paths
                                // join as "a,b,c" with two commas.
                                if (k != arr.length() -1){
                                    ims += ",";
                                }
                            }
                            snews.groupThumbs = ims;
                        }
                        }
                    }

                    // The remaining single-string fields are tried in turn, from the app slideshow
                    // through the live thumbnail, and the first non-empty one wins.
                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_new_app_slideshow");
                    }
                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_media_video_thumb");
                    }
                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_video_thumb");
                    }

                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_job_logo");
                    }

                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_food_thumb");
                    }

                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_politics_image");
                    }

                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_museum_thumb");
                    }

                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_active_image");
                    }

                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_news_photos");
                    }

                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_shixian_linkimage");
                    }

                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_zimeiti_thumb");
                    }
                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_special_slideshow");
                    }
                    if (img == null || img.isEmpty()) {
                        img = item.optString("field_live_thumb");
                    }
                    if (img == null || img.isEmpty()) {
                        // Last fallback: the first entry of the sales image array. If the array is
                        // absent or empty, img stays empty.
                        JSONArray imgs = item.optJSONArray("field_sales_image");
                        if(imgs != null && imgs.length() > 0) {
                            img = imgs.getString(0);
                        }
                    }

                    // 三张及以上的组图显示为多图样式，否则取第一张作为缩略图
                    if (snews.typeId !=13
                                && snews.groupThumbs != null && !TextUtils.isEmpty(snews.groupThumbs)){
                        // For example, groupThumbs "a,b,c" splits into three and sets typeId 14
                        // whatever node_type gave, while "a,b" makes "a" the thumbnail in place of
                        // the fallback result. Photo sets (typeId 13) keep both their type and the
                        // img from the chain.
                        String[] imgs = snews.groupThumbs.split(",");
                        if (imgs.length >= 3) {
                            snews.typeId = 14;
                        }else if (imgs.length > 0){
                            img = imgs[0];
                        }
                    }

                    // Whatever img ends up as, even an empty string, passes through
                    // Util.getImagePath before it is stored.
                    snews.newsThumb = Util.getImagePath(img);
                    snews.newsContent = item.optString("field_job_intro");
                    snews.specialServer = item.optString("field_special_server");
                    // body is used only when field_job_intro is missing or empty, and it goes
                    // through Util.getStringIsNull first.
                    if (snews.newsContent.equals("")) {
                        snews.newsContent = Util.getStringIsNull(item.optString("body"));
                    }

                    if (item.has("node_created")) {
                        // node_created is read as seconds and multiplied by 1000 to give
                        // milliseconds for the formatter. A value that is not a number makes
                        // getLong throw, which ends the loop through the outer catch.
                        long ctime = item.getLong("node_created");
                        snews.newsTime = UtilHelp.getTimeFormatText("yyyy-MM-dd", ctime * 1000);
                    }
                    // The activity time is used only when newsTime is exactly the empty string
                    // after the step above.
                    if ("".equals(snews.newsTime)) {
                        snews.newsTime = item.optString("field_active_time");
                    }
                    // These links replace the intro or body text in newsContent. When both keys
                    // are present, field_zhengwulink wins because it is checked last.
                    if (item.has("field_active_url")) {
                        snews.newsContent = item.optString("field_active_url");
                    }
                    if (item.has("field_zhengwulink")) {
                        snews.newsContent = item.optString("field_zhengwulink");
                    }
                    // optInt gives 0 for a missing or non-numeric count, and the same holds for
                    // the comment count below.
                    snews.counter = item.optInt("node_counter_totalcount");
                    snews.author = item.optString("field_zimeiti_author");
                    snews.commengNumber = item.optInt("node_comment_statistics_comment_count");
                    socityNewsAarry.add(snews);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return socityNewsAarry;
    }
}
