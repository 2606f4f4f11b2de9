/*
 * Shows one item in detail with its comment list below it. onCreate turns intent extras into an
 * HTML page inside a WebView that sits in the ListView header. SyncNesTask fetches the comments
 * into ListAdapter. Posting a comment and adding a favourite each run on a plain Thread and report
 * back through myHander, which runs on the main thread and resets the isComemndComplate busy flag.
 * Image taps in the page call back through JavascriptInterface, and the share button builds a link
 * from the API base URL and mTid.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.DisclosureEntity;
import com.norrenia.yscms.business.DisclosureEntity.DisclosureItem;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisclosureDestail extends Activity {
    /**
     * Message codes handled by myHander; they only need to differ from each other.
     */
    private static final int TOAST_MSG = 33;
    private static final int NETWORK_BUSY = 23;
    private static final int NO_LOGON = 43;
    private static final int TOAST_FAVRITY_MSG = 38;

    private TextView mTxtCommend;
    private Button logBtn;
    public App mApp;
    private AppApiImpl mApi = null;
    String content;
    private TextView mTxtuser;
    private EditText mtxtContent;
    /**
     * Busy flag shared by the comment and favourite actions: cleared before a worker thread starts
     * and set back to true by the handler branches or by the not-logged-in early returns, so only
     * one request runs at a time.
     */
    private boolean isComemndComplate = true;
    private WebView mWebContent;
    /**
     * Item id read from the "tid" extra; used as the comment filter, the comment and flag entity
     * id and the share link suffix.
     */
    private Long mTid;
    private String imgPath;
    private ListAdapter adapter;
    private String mtitle;
    private ListView pullListview;
    /**
     * Image size in dp from the extras: the width decides the HTML image width and the height
     * decides the initial list scroll.
     */
    private int imgWidth;
    private int imgHeight;
    private ImageView mReservedBtnx;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Image sources from the "imgs" extra; entries from index 1 on are written as hidden img tags.
     */
    private ArrayList<String> imgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclose_detail);

        UtilHelp.applyKitKatTranslucency(this, getResources().getColor(R.color.maincolor));

        RelativeLayout commonBra = (RelativeLayout) findViewById(R.id.reserved_bar_layout);

        RelativeLayout tipLayout = (RelativeLayout) commonBra.findViewById(R.id.massages_wake_layout);
        tipLayout.setVisibility(View.GONE);

        ImageButton logonBtn = (ImageButton) commonBra.findViewById(R.id.commend_logo_btn);
        logonBtn.setVisibility(View.GONE);

        TextView title = (TextView) commonBra.findViewById(R.id.common_title);
        title.setText("详情");

        TextView rightBtn = (TextView) commonBra.findViewById(R.id.common_clear_btn);
        rightBtn.setVisibility(View.GONE);

        ImageButton returnbtn = ((ImageButton) commonBra.findViewById(R.id.common_return_btn));
        returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The returned account is not used here.
        App.getInstance().getCurrentAccount();

        // Missing keys give null strings and zero numbers; content is later read without a null
        // check when imgs is present.
        Bundle bundle = getIntent().getExtras();
        content = bundle.getString("content");
        mTid = bundle.getLong("tid");
        int nSrc = bundle.getInt("src");
        imgPath = bundle.getString("imagpath");
        mtitle = bundle.getString("title");
        imgWidth = bundle.getInt("imgWidth");
        imgHeight = bundle.getInt("imgHeight");
        imgs = bundle.getStringArrayList("imgs");
        Log.d("DisclosureDestail   tid====", "" + mTid);
        pullListview = (ListView) findViewById(R.id.disclosureCommend_scroll_layout);

        LayoutInflater inflate = getLayoutInflater();
        // The header holds the WebView and the reply count label, so those views are found through
        // pullListview after addHeaderView.
        View headerView = inflate.inflate(R.layout.disclose_detail_header, null);
        pullListview.addHeaderView(headerView);

        mWebContent = (WebView) pullListview.findViewById(R.id.disclosure_content_web);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setDomStorageEnabled(true);
        // The name "imagelistner" must match window.imagelistner in the page script, or image taps
        // reach no Java code.
        mWebContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Attach the image click handlers defined in the page script
                mWebContent.loadUrl("javascript:Resizeweb()");
            }
        });

        // Resizeweb collects every img src, in document order, into an array, and gives each image
        // a click handler that passes the comma-joined list and that image's index to openImage.
        String txtWeb = "<html>\n" +
                "<meta name=\"viewport\" content=\"width=device-width\"/>\n" +
                "<script language=\"javascript\">\n" +
                "    function Resizeweb() {\n" +
                "        var imgs = document.getElementsByTagName(\"img\");\n" +
                "        var array = new Array();\n" +
                "        for (var j = 0; j < imgs.length; j++) {\n" +
                "         array[j] = imgs[j].attributes['src'].value;\n" +
                "          }\n" +
                "        for (var i = 0; i < imgs.length; i++) {\n" +
                "            imgs[i].pos = i;\n" +
                "            imgs[i].onclick=function()            {\n" +
                "              var pos = this.pos;\n" +
                "window.imagelistner.openImage(array.join(\",\"),pos);\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    </script>\n" +
                "<body >";
        // Title and image paths are HTML-escaped before being inserted; content is appended as raw
        // markup.
        txtWeb += "<h2>" + TextUtils.htmlEncode(mtitle == null ? "" : mtitle) + "</h2>";
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is decided by comparing the converted pixel value with the screen width: for
        // example, 1200 against a 1080-pixel screen gives width 100%, while anything not larger
        // keeps auto.
        int imgsrcWidth = Util.dp2px(this, imgWidth);

        String strWidth = "auto";
        String strheight = "auto";
        if (imgsrcWidth > dm.widthPixels) {
            strWidth = "100%";
        }
        txtWeb += "<p style=\\\"text-align: center\\\"><img src=\"" + TextUtils.htmlEncode(imgPath == null ? "" : imgPath) + "\"  alt=\"\" width=\"" + strWidth + "\" height=\"" + strheight + "\"/></p>";

        if (imgs != null) {
            if (imgs.size() > 1) {
                // Starts at 1 and hides each extra image with display:none; the tags are still in
                // the DOM, so Resizeweb includes them and the image viewer can page through every
                // source while only imgPath is visible.
                for (int i = 1; i < imgs.size(); i++) {
                    txtWeb += "<p style=\\\"text-align: center\\\"><img src=\"" + TextUtils.htmlEncode(imgs.get(i).toString().trim()) + "\" style=\"display:none\"  alt=\"\" width=\"" + strWidth + "\" height=\"" + strheight + "\"/></p>";
                }
            }

            // Content is appended only when it has no "[]" in it, and only inside the imgs != null
            // branch.
            if (content.indexOf("[]") == -1)
                txtWeb += content;
        }
        txtWeb += "</p></body></html>";

        // The empty base URL means relative links in the markup have no host to resolve against.
        mWebContent.loadDataWithBaseURL("", txtWeb, "text/html", "utf-8", null);

        mTxtCommend = (TextView) pullListview.findViewById(R.id.disdetail_head_replynum);
        TextView commmnedbtn = (TextView) findViewById(R.id.disdetail_comment_commend);
        // The comment button, comment editor and favourite button are set INVISIBLE, so they keep
        // their layout space but cannot be tapped; of the bottom buttons, only share is usable.
        commmnedbtn.setVisibility(View.INVISIBLE);

        commmnedbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = mtxtContent.getText().toString().trim();
                // An empty trimmed text or a request already running makes the tap do nothing.
                if (isComemndComplate && (!txt.equals(""))) {
                    isComemndComplate = false;

                    // The network call runs off the main thread; the result comes back as a
                    // myHander message.
                    new Thread(new Runnable() {
                        public void run() {
                            postCommendContent();
                        }
                    }).start();
                }

            }
        });
        mtxtContent = (EditText) findViewById(R.id.disdetail_comment_edit);
        mtxtContent.setVisibility(View.INVISIBLE);

        ImageButton collect = (ImageButton) findViewById(R.id.disdetail_comment_collect);
        collect.setVisibility(View.INVISIBLE);
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isComemndComplate) {
                    isComemndComplate = false;
                    new Thread(new Runnable() {
                        public void run() {
                            postFavritory();
                        }
                    }).start();
                }
            }
        });

        ImageButton shareBtn = (ImageButton) findViewById(R.id.disdetail_comment_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
                info.title = mtitle;
                info.type = ThirdPartManager.Url_Type.Image;
                // Derives the mobile link from the API base URL: every "www" becomes "m", and
                // everything from the last "/" on is cut off (a base ending in "/" loses just that
                // slash). Then "/#/scoop/" and the id are appended, so id 42 ends the link with
                // "/#/scoop/42".
                String server = mApi.getBaseUrl().replace("www", "m");
                int index = server.lastIndexOf("/");
                server = server.substring(0, index);

                server += "/#/scoop/" + mTid;

                info.url = server;
                info.thumb = imgPath;
                info.disc = content;
                ThirdPartManager.getInstance().Forward(DisclosureDestail.this, info);
            }
        });

        // Assigned after the listeners are registered; this works because the share and network
        // code only run later, after onCreate has returned.
        mApi = (AppApiImpl) App.getInstance().getApi();

        adapter = new ListAdapter(this);
        // Restored items mark the adapter as inited, so onResume skips the network load.
        if (savedInstanceState != null)
            adapter.init(savedInstanceState);
        pullListview.setAdapter(adapter);
        // When src is 1, the list scrolls down by the image height plus 20 dp, converted to
        // pixels.
        if (nSrc == 1) {
            int x = (int) pullListview.getScaleX();
            pullListview.scrollTo(x, Util.dp2px(DisclosureDestail.this, imgHeight + 20));
        }
    }

    private void   addImageClickListner() {
        String imageloadJS = getFromAssets("imageload.js");
        if(!TextUtils.isEmpty(imageloadJS)){
            mWebContent.loadUrl(imageloadJS);
        }

    }

    /**
     * Joins the asset's lines with no separators. Any exception, including a missing asset,
     * returns whatever was read so far, which may be "".
     */
    private String getFromAssets(String fileName) {
        String s = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                s+=line;
            }
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }

    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }
        @android.webkit.JavascriptInterface
        public void openImage(String obj,int pos) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", obj);
            intent.putExtra("position", pos);
            intent.setClass(context, ShowWebImageActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Runs on a worker thread. It posts the comment and reports the result to myHander: NO_LOGON
     * when there is no account, TOAST_FAVRITY_MSG with a failure text when the request throws, and
     * TOAST_MSG otherwise.
     */
    public void postCommendContent() {

        String text = mtxtContent.getText().toString().trim();
        if (!text.equals("")) {

            // The body nests the text as comment_body.und[0].value, next to nid.
            JSONObject obj = UtilHelp.getJsonObject("", "");
            try {
                JSONObject arrObj = UtilHelp.getJsonObject("", "");
                JSONArray arrays = new JSONArray();
                JSONObject item = UtilHelp.getJsonObject("value", mtxtContent.getText());

                arrays.put(item);
                arrObj.put("und", arrays);
                obj.put("comment_body", arrObj);
                obj.put("nid", mTid);
                Account user = mApi.getAccountApi().getCurrentAccount();

                // The login check comes after the JSON is built. The flag is reset here because
                // the NO_LOGON branch in the handler does not reset it.
                if (user == null) {
                    isComemndComplate = true;
                    Message msg = myHander.obtainMessage(NO_LOGON);
                    msg.what = NO_LOGON;
                    myHander.sendMessage(msg);
                    return;
                }

                // The parsed response is only logged. A request that returns without throwing
                // counts as success.
                try {
                    Log.d("disclosureDestail  postCommendContent======",
                            JsonHelper.jsonParse(JsonHelper.httpPost(this, mApi.makeUrl("services/comment"), obj)).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = myHander.obtainMessage(TOAST_FAVRITY_MSG);
                    msg.obj = "评论提交失败！！！！";
                    myHander.sendMessage(msg);
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Message msg = myHander.obtainMessage(TOAST_MSG);
            msg.what = TOAST_MSG;
            myHander.sendMessage(msg);
        }
    }


    /**
     * Built from a field initializer with no Looper argument, so it binds to the thread that
     * creates the activity, normally the main thread. That lets worker threads post UI work here.
     * Each branch checks msg.what on its own.
     */
    private Handler myHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == NETWORK_BUSY) {
                // Both buttons of this dialog only close it; nothing is reloaded.
                AlertDialog adig = new AlertDialog.Builder(DisclosureDestail.this)
                        .setTitle("提示")
                        .setMessage("网络繁忙，是否重新加载数据.....？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).create();

                adig.show();

            }

            if (msg.what == NO_LOGON) {
                AlertDialog adig = new AlertDialog.Builder(DisclosureDestail.this)
                        .setTitle("提示")
                        .setMessage("未登录，是否现在登录？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Opens LoginActivity; the interrupted action is not
                                        // retried.
                                        Intent intent = new Intent();
                                        intent.setClass(DisclosureDestail.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).create();

                adig.show();

            }
            // Success path: clears the editor, ends the busy state and reloads the comment list
            // with a progress dialog.
            if (msg.what == TOAST_MSG) {
                mtxtContent.setText("");
                isComemndComplate = true;
                Toast.makeText(DisclosureDestail.this, "评论提交成功！！！", Toast.LENGTH_SHORT).show();
                // Arguments mean base id -1, next true, replace (not append) the list, and show
                // the loader.
                new SyncNesTask(-1l, true, false, true).execute("");
            }

            if (msg.what == TOAST_FAVRITY_MSG) {
                // Shared end point for favourite results and comment failures; msg.obj must be the
                // String to show.
                isComemndComplate = true;
                String result = (String) msg.obj;
                Toast.makeText(DisclosureDestail.this, result, Toast.LENGTH_LONG).show();

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // Loads comments on the first resume unless saved state already filled the adapter; once
        // update has run, bInit is true and later resumes skip the load.
        if (adapter != null && !adapter.isInited())
            new SyncNesTask(-1l, true, false, true).execute("");
    }

    /**
     * Loads the comment list for mTid in the background and hands it to ListAdapter.update on the
     * main thread.
     */
    protected class SyncNesTask extends AsyncTask<String, String, ArrayList<DisclosureItem>> {
        CustomeProgressDialog mLoading;
        private long mBaseId;
        /**
         * Stored, but not read by this task.
         */
        boolean mbNext;
        /**
         * When true, results are appended to the adapter's list; when false, they replace it.
         */
        boolean mbAddTail = false;
        private boolean bshowProcessBar;

        SyncNesTask(long baseId, boolean bNext, boolean bAddTail, boolean showProcessBar) {
            mBaseId = baseId;
            mbNext = bNext;
            mbAddTail = bAddTail;
            bshowProcessBar = showProcessBar;
        }

        protected void onPreExecute() {
            // The dialog is created only on the first run of this instance and re-shown if it was
            // hidden.
            if (bshowProcessBar) {
                if (mLoading == null)
                    mLoading = CustomeProgressDialog.show(DisclosureDestail.this, "正在加载中...");
                if (mLoading != null && !mLoading.isShowing())
                    mLoading.show();
            }
        }

        @Override
        protected ArrayList<DisclosureItem> doInBackground(String... params) {
            ArrayList<DisclosureEntity.DisclosureItem> socityNewsAarry = new ArrayList<DisclosureItem>();
            InputStream inputStream = null;
            String strURl = "";
            try {
                 // strURl is empty, so the path is just the comment list query filtered by nid.
                 inputStream = mApi.httpGet(mApi.makeUrl(strURl + "services/service_comment_list.json?filters[nid]=" + mTid));
                Log.d("disclosureDestail   SyncNesTask====== ", strURl + "services/node/" + mTid + "/comments.json");
            } catch (ApiException e) {
                e.printStackTrace();
                // A failed GET shows the busy dialog, and inputStream stays null for the parse
                // below.
                myHander.sendEmptyMessage(NETWORK_BUSY);
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = mApi.jsonParse(inputStream);
            } catch (ApiException e) {
                e.printStackTrace();
            }
            // Any failure here, such as a missing "result" key or a null jsonObject, lands in the
            // generic catch; the items collected up to that point are still returned, so a bad
            // entry cuts the list short.
            try {
                JSONArray result = jsonObject.getJSONArray("result");
                if (result != null) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = (JSONObject) result.get(i);
                        DisclosureItem snews = new DisclosureItem();
                        snews.id = item.getLong("nid");
                        snews.username = item.getString("name");
                        item.getLong("changed");
                        // "changed" is kept in seconds; getView multiplies it by 1000 for Date.
                        snews.time = item.getLong("changed");
                        if (!item.isNull("picture_uri")) {
                            String imgPath = item.getString("picture_uri");
                            // Keeps only the text after the last "//": "x//y/z.jpg" becomes
                            // "y/z.jpg", which getView later places under sites/default/files/.
                            int lastInde = imgPath.lastIndexOf("//");
                            imgPath = imgPath.substring(lastInde + 2, imgPath.length());
                            snews.userImag = imgPath;
                        }
                        // The comment text is stored in the title field, and getView shows it in
                        // the content TextView.
                        snews.title = item.getString("comment_body");
                        socityNewsAarry.add(snews);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return socityNewsAarry;
        }

        public void onPostExecute(ArrayList<DisclosureItem> chs) {

            // Runs on the main thread. update also rewrites the reply count label, and the loader
            // is dismissed after the list has changed.
            adapter.update(chs, mbAddTail);

            if (mLoading != null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
        }
    }

    /**
     * Runs on a worker thread. It first asks whether the item is already flagged and stops with a
     * message if so; otherwise it sends a flag request. Every path except the not-logged-in one
     * ends with TOAST_FAVRITY_MSG, which resets the busy flag.
     */
    public void postFavritory() {
        Account mUser = App.getInstance().getCurrentAccount();
        if (mUser == null) {
            isComemndComplate = true;
            Message msg = myHander.obtainMessage(NO_LOGON);
            // The NO_LOGON branch of the handler shows its own text and does not read msg.obj.
            msg.obj = "请先登录！！！！";
            myHander.sendMessage(msg);
            return;
        } else {
            JSONObject obj = UtilHelp.getJsonObject("", "");
            try {

                obj.put("flag_name", "favorites");
                obj.put("entity_id", mTid);
                obj.put("uid", mUser.id);
                try {
                    JSONObject jsonresult = JsonHelper.jsonParse(JsonHelper.httpPost(this, mApi.makeUrl("services/flag/is_flagged"), obj));
                    Log.d("postFavritory======", jsonresult.toString());
                    JSONArray arry = jsonresult.getJSONArray("result");
                    // Only a true first element stops the flow; an empty array, false or an
                    // exception from this check all go on to the flag request.
                    if (arry != null && arry.length() > 0) {
                        boolean flag = arry.getBoolean(0);

                        if (flag == true) {
                            Message msg = myHander.obtainMessage(TOAST_FAVRITY_MSG);
                            msg.obj = "该爆料已被收藏！！！！";
                            myHander.sendMessage(msg);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            JSONObject objs = UtilHelp.getJsonObject("", "");
            try {
                objs.put("flag_name", "favorites");
                objs.put("entity_id", mTid);
                objs.put("action", "flag");
                objs.put("uid", mUser.id);

                try {
                    // Success needs a true first element in "result"; an empty array, false or any
                    // exception all report failure.
                    JSONObject jsonresult = JsonHelper.jsonParse(JsonHelper.httpPost(this, mApi.makeUrl("services/flag/flag.json"), objs));
                    JSONArray arry = jsonresult.getJSONArray("result");
                    if (arry != null && arry.length() > 0) {
                        boolean flag = arry.getBoolean(0);

                        if (flag == true) {
                            Message msg = myHander.obtainMessage(TOAST_FAVRITY_MSG);
                            msg.obj = "爆料收藏成功！！！！";
                            myHander.sendMessage(msg);
                            return;
                        }
                    }
                    Message msg = myHander.obtainMessage(TOAST_FAVRITY_MSG);
                    msg.obj = "爆料收藏失败！！！！";
                    myHander.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = myHander.obtainMessage(TOAST_FAVRITY_MSG);
                    msg.obj = "爆料收藏失败！！！！";
                    myHander.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Message msg = myHander.obtainMessage(TOAST_FAVRITY_MSG);
                msg.obj = "爆料收藏失败！！！！";
                myHander.sendMessage(msg);
            }

        }
    }

    /**
     * Row view cache kept in each row's tag so recycled rows skip findViewById; getView fills only
     * some of these fields.
     */
    protected static class ViewHolder {
        public TextView usename;
        public ImageView userImg;
        public RelativeLayout userImgLayout;
        public TextView title;
        public TextView content;
        public TextView time;
        public TextView purseNumber;
        public TextView commenNumber;
        public DisclosureItem item;
        public int pos;
        public LinearLayout imgs;
    }

    public class ListAdapter extends BaseAdapter {
        /**
         * Bundle key for the item list in saveInstanceState and init.
         */
        private final String STATE_LIST = "ListCommendAdapter.mlist";
        private ArrayList<DisclosureItem> items;
        private LayoutInflater inflater;
        private Bitmap bmp;

        /**
         * Tells onResume whether the list was restored or loaded; set by init when saved items
         * exist and by every update.
         */
        public boolean bInit;

        public ListAdapter(Context context) {
            items = new ArrayList<DisclosureItem>();
            inflater = LayoutInflater.from(context);
            bInit = false;
        }

        /**
         * Replaces items with the saved list only when that key holds a list; otherwise nothing
         * changes and bInit stays false.
         */
        public void init(Bundle savedInstanceState) {
            ArrayList<DisclosureItem> sList = savedInstanceState.getParcelableArrayList(STATE_LIST);
            if (sList != null) {
                items = sList;
                notifyDataSetChanged();
                bInit = true;
            }
        }

        public void SetInitStatus(boolean flag) {
            bInit = flag;
        }

        /**
         * Id of the last item, or -1 for an empty list.
         */
        public long getMinId() {
            return items.isEmpty() ? -1 : items.get(items.size() - 1).id;
        }

        /**
         * Id of the first item, or -1 for an empty list.
         */
        public long getMaxId() {
            return items.isEmpty() ? -1 : items.get(0).id;
        }

        public void saveInstanceState(Bundle outState) {
            outState.putParcelableArrayList(STATE_LIST, items);
        }

        public boolean isInited() {
            return bInit;
        }

        /**
         * Must run on the main thread because it changes views. The label shows the size of the
         * incoming batch, so when appending it is not the merged total. In replace mode the
         * caller's list becomes the adapter's own list.
         */
        public void update(ArrayList<DisclosureItem> data, boolean bAddTail) {
            mTxtCommend.setText("(" + data.size() + ")");
            if (bAddTail)
                items.addAll(data);
            else
                items = data;
            bInit = true;
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Row position doubles as the id, so ids are not stable across updates.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and tagged only when no view is passed in for reuse; a reused
            // row gets its holder back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.disclose_detail_item, null);
                viewHolder = new ViewHolder();
                viewHolder.usename = (TextView) view.findViewById(R.id.disdateil__user_name);
                viewHolder.userImg = (ImageView) view.findViewById(R.id.disdateil_user_imge);
                viewHolder.userImgLayout = (RelativeLayout) view.findViewById(R.id.disdateil_user_imge_layout);
                viewHolder.title = (TextView) view.findViewById(R.id.disdateil_content);
                viewHolder.time = (TextView) view.findViewById(R.id.disdateil__user_time);
                viewHolder.commenNumber = (TextView) view.findViewById(R.id.disdateil_replay_num);
                viewHolder.item = items.get(position);
                view.setTag(viewHolder);
            } else viewHolder = (ViewHolder) view.getTag();
            // Set on every call, because a reused holder still points at the item of its previous
            // row.
            viewHolder.item = items.get(position);
            viewHolder.pos = position;
            viewHolder.usename.setText(viewHolder.item.username);
            viewHolder.title.setText(viewHolder.item.title);
            // The pattern shows only the date part in the device time zone; a stored time of 1500
            // seconds becomes 1500000 ms before formatting.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf.format(new Date(viewHolder.item.time * 1000));
            viewHolder.time.setText(time);
            viewHolder.commenNumber.setText("11");

            // An empty image path hides the avatar and shows the default drawable as the layout
            // background; any other value is loaded from sites/default/files/ under the API base.
            if (("").equals(viewHolder.item.userImag)) {
                viewHolder.userImg.setVisibility(View.GONE);
                viewHolder.userImgLayout.setBackgroundResource(R.drawable.user_default_disclsoure);
            } else {
                viewHolder.userImg.setVisibility(View.VISIBLE);
                UtilHelp.LoadRandoumImageFormUrl(viewHolder.userImg, mApi.makeUrl("sites/default/files/" + viewHolder.item.userImag), null);
            }
            return view;

        }

        /**
         * Does not call notifyDataSetChanged; the caller must do so before the list is drawn
         * again.
         */
        public void addItem(DisclosureItem item) {
            items.add(item);
        }

    }

}
