/*
 * Converts one content-node JSON object into an HtmlEntities record that the app can show.
 * pullJsonXml picks the parser from the enum: news items go to pullNewsJson, which takes a video
 * URL from several fields in priority order, builds a thumbnail address from the app base URL, and
 * wraps the body fields in an HTML page whose scripts forward image and link taps to the app.
 * Every other type goes to pullVideoJson, which gathers playback URLs, a summary and an encoded
 * thumbnail address. Both parsers return null for a null input. Otherwise they return a new entry,
 * and because exceptions are caught and printed, that entry may be only partly filled.
 */
package com.norrenia.yscms.app.business;

import android.text.TextUtils;

import com.norrenia.yscms.App;
import com.norrenia.yscms.app.model.HtmlEntities;
import com.norrenia.yscms.ui.Util;
import com.norrenia.yscms.util.UtilHelp;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsJsonXmlManager {
    /**
     * Created eagerly. The class keeps no fields besides this one, so every caller shares the same
     * instance.
     */
    private static NewsJsonXmlManager instance=new NewsJsonXmlManager();
    /**
     * Selects the parser in pullJsonXml. Only JOSN_NEW is tested for, so JSON_VIDEO, and also a
     * null type, go to pullVideoJson.
     */
    public static enum EnumJsooType{
        JOSN_NEW, JSON_VIDEO
    }

    public static  NewsJsonXmlManager getInstance(){
        return instance;
    }

    /**
     * Routes by type only; the JSON is passed on unchanged, and the result or null comes straight
     * from the chosen parser.
     */
    public HtmlEntities pullJsonXml(EnumJsooType type, JSONObject json){
         if(type==EnumJsooType.JOSN_NEW)
         {
              return  pullNewsJson(json);
         }else {
              return  pullVideoJson(json);
         }

    }


    /**
     * Fields are read in a fixed order: video URL, title, type, count, time, thumbnail, body,
     * intro. A JSONException thrown partway leaves the later setters uncalled, so the caller gets
     * an entry with only the earlier fields set.
     */
    public HtmlEntities pullNewsJson(JSONObject json){
        HtmlEntities entry=null;
        // Returns null only for a null object in practice, since an empty JSONObject still prints
        // as "{}".
        if (json == null || TextUtils.isEmpty(json.toString())) {
            return entry;
        }
        entry=new HtmlEntities();
        try {

            // Collects candidate video URLs from the sources tried below, but only the first entry
            // is ever stored, so the earliest source that yields a value wins.
            ArrayList<String> uls=new ArrayList<String>();

            // The MP4 field is the first choice. Values that are blank or the literal text "null"
            // after trimming are skipped.
            if(!json.isNull("field_news_video_app_mp4")){
                JSONObject videoObj = json.optJSONObject("field_news_video_app_mp4");
                if(videoObj!=null){
                    // getJSONArray throws when "und" is missing or is not an array. The outer
                    // catch then ends parsing with nothing set on the entry yet.
                    JSONArray videoArry = videoObj.getJSONArray("und");
                    if(videoArry!=null){
                        for (int i = 0; i < videoArry.length(); i++) {
                            JSONObject item = (JSONObject) videoArry.get(i);
                            String fid = item.getString("value");
                            if (!"".equals(fid.toString().trim()) && !"null".equals(fid.toString().trim())) {
                                uls.add(fid);
                            }
                        }
                    }
                }
            }

            // Falls back to this field only when the MP4 field gave no usable value.
            if(!json.isNull("field_news_video_app") && uls.isEmpty()){
                JSONObject videoObj = json.optJSONObject("field_news_video_app");
                if(videoObj!=null){
                    JSONArray videoArry = videoObj.getJSONArray("und");
                    if(videoArry!=null){
                        for (int i = 0; i < videoArry.length(); i++) {
                            JSONObject item = (JSONObject) videoArry.get(i);
                            String fid = item.getString("value");
                            if (!"".equals(fid.toString().trim()) && !"null".equals(fid.toString().trim())) {
                                uls.add(fid);
                            }
                        }
                    }
                }
            }


            if(uls.isEmpty()){
                JSONObject videoObj = json.optJSONObject("field_news_video_app");
                if(videoObj!=null){
                    JSONArray videoArry = videoObj.getJSONArray("und");
                    if(videoArry!=null){
                        for (int i = 0; i < videoArry.length(); i++) {
                            JSONObject item = (JSONObject) videoArry.get(i);
                            String fid = item.getString("value");
                            if (!"".equals(fid.toString().trim()) && !"null".equals(fid.toString().trim())) {
                                uls.add(fid);
                            }
                        }
                    }
                }

            }
            // Last video source, tried only when every earlier field left the list empty.
            if(uls.isEmpty()){
                JSONObject videoObj = json.optJSONObject("field_video_app");
                if(videoObj!=null){
                    JSONArray videoArry = videoObj.getJSONArray("und");
                    if(videoArry!=null){
                        for (int i = 0; i < videoArry.length(); i++) {
                            JSONObject item = (JSONObject) videoArry.get(i);
                            String fid = item.getString("value");
                            if (!"".equals(fid.toString().trim()) && !"null".equals(fid.toString().trim())) {
                                uls.add(fid);
                            }
                        }
                    }
                }

            }

            // A "node_title" key, read further down, replaces this value, so "title" is used only
            // when "node_title" is absent.
            String title = "";
            if (json.has("title")) {
                title = json.optString("title");
            }
            // optLong yields 0 when "totalcount" is missing or not numeric.
            entry.setView_total(json.optLong("totalcount"));
            String type =  json.optString("type");
            // Only the exact string "video" maps to 1. A missing or different type maps to 0.
            if (TextUtils.equals(type,"video")) {
                entry.setType(1);
            } else {
                entry.setType(0);
            }

            if (json.has("node_title")) {
                title = json.optString("node_title");
            }
            entry.setTitle(title);

            // "created" holds seconds, hence the multiplication by 1000 before formatting. A value
            // of 0, whether missing or explicit, leaves the time unset.
            long time = json.optLong("created");
            if (time > 0)
            {
                String times = Util.timestampToString(time * 1000, "yyyy-MM-dd");
                entry.setTime(times);
            }

            // Page template with scripts that forward image and link clicks to the app
            String txtWeb = "<html><head>\n<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\"/>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />\n<script language=\"javascript\">\n    function imgResize() {\n        var imgs = document.getElementsByTagName(\"img\");\n        var array = new Array();\n        for (var j = 0; j < imgs.length; j++) {\n         array[j] = imgs[j].attributes['src'].value;\n          }\n        for (var i = 0; i < imgs.length; i++) {\n            imgs[i].pos = i;\n            imgs[i].onclick=function()            {\n              var pos = this.pos;\nwindow.imagelistner.openImage(array.join(\",\"),pos);\n            }\n            }\n            }\n    function callph() {\n        var hrefs = document.getElementsByTagName(\"a\");\n        var array = new Array();\n        for (var j = 0; j < hrefs.length; j++) {\n         array[j] = hrefs[j].attributes['href'].value;\n          }\n        for (var i = 0; i < hrefs.length; i++) {\n            hrefs[i].pos = i;\n            hrefs[i].onclick=function()            {\n              var pos = this.pos;\nwindow.imagelistner.callphonrImage(array[pos]);\n            }\n        }\n    }\n    </script>\n</head><body>";

            // Only the first collected URL is kept; any further candidates are dropped.
            if (!uls.isEmpty() && uls.size() > 0)
            {
                String mVideoPath = uls.get(0);
                entry.setVideoUrl(mVideoPath);
            }

            String mPosterPath = "";
            // The presence check is on field_news_thumb, but field_news_video_thumb_app is
            // preferred when it is an object. This means the video thumbnail is only considered
            // when field_news_thumb is present and non-null.
            if(!json.isNull("field_news_thumb")){
                JSONObject thumbObj = json.optJSONObject("field_news_video_thumb_app");
                if(thumbObj==null)
                    thumbObj = json.optJSONObject("field_news_thumb");
                if(thumbObj!=null){
                    JSONArray arry = thumbObj.getJSONArray("und");
                    if(arry!=null && arry.length()>0){
                        String mthumb = App.getInstance().getBaseUrl() + "/sites/default/files/";
                        JSONObject obj = (JSONObject) arry.get(0);
                        String url = obj.getString("uri");
                        url = url.replace("//", "/");
                        int index = url.indexOf("/");
                        String name = url.substring(index + 1, url.length());
                        mthumb = mthumb + name;
                        mPosterPath = mthumb;
                    }
                }
            }

            // Second thumbnail source, used only when the news thumbnail fields produced nothing.
            if (mPosterPath == null || TextUtils.isEmpty(mPosterPath))
            {
                if (json.has("field_video_thumb")) {
                    JSONObject thumbObj = json.optJSONObject("field_video_thumb");
                    if(thumbObj!=null){
                        JSONArray arry = thumbObj.getJSONArray("und");
                        if(arry!=null && arry.length()>0){
                            String mthumb = App.getInstance().getBaseUrl() + "/sites/default/files/";
                            JSONObject obj = (JSONObject) arry.get(0);
                            String url = obj.getString("uri");
                            url = url.replace("//", "/");
                            int index = url.indexOf("/");
                            String name = url.substring(index + 1, url.length());
                            mthumb = mthumb + name;
                            mPosterPath = mthumb;
                        }
                    }
                }
            }

            // Third and last thumbnail source. If it is also absent, the thumbnail stays the empty
            // string.
            if (mPosterPath == null || TextUtils.isEmpty(mPosterPath))
            {
                if (json.has("field_media_video_thumb")) {
                    JSONObject thumbObj = json.optJSONObject("field_media_video_thumb");
                    if(thumbObj!=null){
                        JSONArray arry = thumbObj.getJSONArray("und");
                        if(arry!=null && arry.length()>0){
                            String mthumb = App.getInstance().getBaseUrl() + "/sites/default/files/";
                            JSONObject obj = (JSONObject) arry.get(0);
                            String url = obj.getString("uri");
                            url = url.replace("//", "/");
                            int index = url.indexOf("/");
                            String name = url.substring(index + 1, url.length());
                            mthumb = mthumb + name;
                            mPosterPath = mthumb;
                        }
                    }
                }
            }


            if (!json.isNull("body")) {
                txtWeb = txtWeb + "<p style=\"text-align:justify;font-size:17px;line-height:180%;text-indent:2em;\">";
                // A failure in the body is caught here, so the page is still closed and the intro
                // is still read.
                try {
                    JSONObject markbody = json.optJSONObject("body");
                    if (markbody!=null) {
                        JSONArray result = markbody.getJSONArray("und");
                        if (result != null) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject item = (JSONObject) result.get(i);
                                String mContent = item.getString("value");
                                String link = "\"" + App.getInstance().getBaseUrl() + "/sites/default/files";
                                // Makes root-relative file links absolute. For example,
                                // src="/sites/default/files/x.png" becomes
                                // src="<base>/sites/default/files/x.png". Only paths directly
                                // after a double quote are matched.
                                mContent = mContent.replace("\"/sites/default/files", link);

                                // Multiple body entries are appended back to back, with no
                                // separator.
                                txtWeb=txtWeb+mContent;
                            }

                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                txtWeb = txtWeb + "</font>";
            }

            String mInfo = "";
            // Intro values are joined with no separator and stored separately from the HTML page.
            if (!json.isNull("field_news_intro")) {
                    JSONObject info = json.optJSONObject("field_news_intro");
                if(info!=null){
                        JSONArray result = info.getJSONArray("und");
                        if (result != null) {

                            for (int i = 0; i < result.length(); i++) {
                                JSONObject item = (JSONObject) result.get(i);
                                mInfo = mInfo + item.getString("value");
                            }
                    }
                }
            }

            entry.setDescriInfo(mInfo);
            // Closing tags are added even when there was no body, so the stored content is always
            // a complete page once parsing gets this far.
            txtWeb = txtWeb + "</body></html>";

            // The thumbnail is stored as "" when no thumbnail field yielded a URI.
            entry.setVideoThumb(mPosterPath);
            entry.setHtmlContent(txtWeb);

       } catch (JSONException e) {
            e.printStackTrace();
       } catch (Exception e) {
            e.printStackTrace();
       }

        return entry;
    }

    /**
     * All setters run at the end. Any exception before that point, such as a missing "title",
     * which getString rejects, returns an entry with no fields set.
     */
    public HtmlEntities pullVideoJson(JSONObject json){
        HtmlEntities entry=null;
        if (json == null || TextUtils.isEmpty(json.toString())) {
            return entry;
        }
        entry=new HtmlEntities();
        try{
            ArrayList<String> videoPlay = new ArrayList<>();
            // The app video field takes precedence; the alternate field is read only when the
            // first is absent or not an object.
            JSONObject videoObj=json.optJSONObject("field_video_app");
            if(videoObj==null)
                videoObj=json.optJSONObject("field_media_andorid_url");
            if(videoObj!=null){
                JSONArray result = videoObj.getJSONArray("und");
                if(result!=null){
                    String url;
                    String[] arry;
                    int nCount;
                    for(int i=0;i<result.length();i++){
                        JSONObject item = (JSONObject) result.get(i);
                        url = item.getString("value");
                        arry = url.split("&");
                        nCount = arry.length;
                        url = arry[nCount-1];
                        videoPlay.add(url);
                    }
                }
            }

            // Live-stream URLs are appended after the on-demand ones. Since only the first URL is
            // used, a live URL wins only when no video URL was found.
            JSONObject liveObj = json.optJSONObject("field_live_tv_app");
            if(liveObj!=null){
                JSONArray resultlive = liveObj.getJSONArray("und");
                if(resultlive!=null){
                    String url;
                    String[] arry;
                    int nCount;
                    for(int i=0;i<resultlive.length();i++){
                        JSONObject item = (JSONObject) resultlive.get(i);
                        url = item.getString("value");
                        arry = url.split("&");
                        nCount = arry.length;
                        url = arry[nCount-1];
                        videoPlay.add(url);
                    }
                }
            }

            String mSummary = "";
            JSONObject intro = json.optJSONObject("field_video_intro");
            if(intro!=null){
                JSONArray intro_result = intro.getJSONArray("und");
                if(intro_result!=null){
                    // Only the first entry is read. An empty array throws here and ends parsing,
                    // leaving the entry blank.
                    JSONObject item = (JSONObject) intro_result.get(0);
                    mSummary = item.getString("value");
                }

            }

            // When present, the live intro overwrites the video intro read above.
            JSONObject intros = json.optJSONObject("field_live_inrto");
            if(intros!=null){
                JSONArray intro_result = intros.getJSONArray("und");
                if(intro_result!=null){
                    JSONObject item = (JSONObject) intro_result.get(0);
                    mSummary = item.getString("value");
                }

            }



            String mThumb = "";
            String url = UtilHelp.getStringByName("field_video_thumb","uri",json);
            if(url!=null && !url.isEmpty()){
                String value=App.getInstance().getBaseUrl() + "/sites/default/files/";
                url = url.replace("//", "/");
                int index = url.indexOf("/");
                String name = url.substring(index + 1, url.length());
                // Percent-encodes the file name, then turns "+" back into "%20" and "%2F" back
                // into "/" so that folders stay intact. For example, "my pics/a b.jpg" becomes
                // "my%20pics/a%20b.jpg".
                value = value + URLEncoder.encode(name,"UTF-8").replace("+", "%20").replace("%2F", "/") ;
                mThumb = value;
            }

            // When present, the live thumbnail overwrites the video thumbnail.
            url = UtilHelp.getStringByName("field_live_thumb","uri",json);
            if(url!=null && !url.isEmpty()){
                String value=App.getInstance().getBaseUrl() + "/sites/default/files/";
                url = url.replace("//", "/");
                int index = url.indexOf("/");
                String name = url.substring(index + 1, url.length());
                value = value + URLEncoder.encode(name,"UTF-8").replace("+", "%20").replace("%2F", "/") ;
                mThumb = value;
            }

            // Unlike the news parser, a missing title throws, which abandons the whole entry.
            String title = json.getString("title");
            String type =  json.optString("type");
            if (TextUtils.equals(type,"video")) {
                entry.setType(1);
            } else {
                entry.setType(0);
            }

            entry.setView_total(json.optLong("totalcount"));
            String times = "";
            long time = json.optLong("created");
            if (time > 0)
            {
                times = Util.timestampToString(time * 1000, "yyyy-MM-dd");
            }

            String mInfo = "";
            if (!json.isNull("field_news_intro")) {
                JSONObject info = json.optJSONObject("field_news_intro");
                if(info!=null){
                    JSONArray results = info.getJSONArray("und");
                    if (results != null) {

                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = (JSONObject) results.get(i);
                            mInfo = mInfo + item.getString("value");
                        }
                    }
                }
            }

            entry.setTitle(title);
            // For video items, the summary text goes into the HTML content slot rather than into a
            // built page.
            entry.setHtmlContent(mSummary);
            entry.setDescriInfo(mInfo);
            entry.setTime(times);
            entry.setVideoThumb(mThumb);
            // Only the first playback URL is stored.
            if (videoPlay != null && videoPlay.size() > 0)
                entry.setVideoUrl(videoPlay.get(0));

        }catch (Exception e){
            e.printStackTrace();
        }
        return entry;
    }
}
