/*
 * Shows the comments of one video in a list inside DemandVideoActivity and reports their count
 * back to that activity. The video id comes from the "videoId" argument, and onResume or
 * UpdateCommentList start a SyncCommentsTask. The task downloads the comment list as JSON on a
 * background thread, turns each entry into a CommentsItem and hands the list to ListViewAdapter on
 * the UI thread. After each successful load the list view is resized and a Handler message passes
 * the adapter's size to the parent. Network failures go through the same Handler, which offers a
 * dialog to reload or to hide the list.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.CommentsEntity.CommentsItem;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.CustomeProgressDialog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCommentsFragment extends Fragment {

    private final String TAG = "VideoCommentsFragment";
    private AppApiImpl mApi = null;
    private List<View> pageViews;
    private TextView mPostCommentBtn;
    private EditText mTxtContent;
    private ListView pullListview;
    /**
     * Message codes for myHander: NETWORK_BUSY is posted by the fetch task when the HTTP request
     * fails, and Update_ACOUNT asks for the count to be sent to the parent.
     */
    private final int NETWORK_BUSY = 12;
    /**
     * Created by the first task that asks for it and reused afterwards; dismissed when a task
     * finishes or the reload dialog is cancelled.
     */
    public CustomeProgressDialog mLoading;
    private ArrayList<CommentsItem> commmandNewsAarry;
    private ListViewAdapter adapters;
    /**
     * Id of the video whose comments are loaded; -1 means no id was given, and then no fetch is
     * started.
     */
    private int mcommendId;
    private int mcommentAmount = 0;
    private int mPosition;
    private static final int NO_LOGON = 34;
    private static final int Update_ACOUNT = 44;
    public App mApp;
    private DemandVideoActivity mParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_comments, container, false);

        pullListview = (ListView) view
                .findViewById(R.id.comments_scroll_layout);

        mApi = (AppApiImpl) App.getInstance().getApi();

        adapters = new ListViewAdapter(getActivity());

        // A list stored under the adapter's key also marks the adapter initialised, so onResume
        // does not fetch again.
        if (savedInstanceState != null)
            adapters.init(savedInstanceState);

        pullListview.setAdapter(adapters);
        pullListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {

            }
        });

        // getArguments() must be non-null here; a missing "videoId" leaves -1, which both fetch
        // paths check.
        mcommendId = getArguments().getInt("videoId", -1);
        pullListview.setDividerHeight(1);

        // The host must be a DemandVideoActivity or this cast throws; the reference is used later
        // to report the comment count.
        mParent = (DemandVideoActivity) getActivity();
        return view;

    }

    /**
     * Replaces the whole list (bAddTail false) without the loading dialog, even when the adapter
     * already holds data.
     */
    public void UpdateCommentList() {
        if (mcommendId != -1)
            new SyncCommentsTask(-1, mcommendId, true, false, false).execute();
    }

    /**
     * bInit records whether the adapter has ever received data, which onResume uses to decide
     * whether to fetch.
     */
    public class ListViewAdapter extends BaseAdapter {
        private final String STATE_LIST = "ListCommendAdapter.mlist";
        private ArrayList<CommentsItem> items = new ArrayList<CommentsItem>();
        private LayoutInflater inflater;
        public boolean bInit;
        private Bitmap bmp;

        public ListViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            bInit = false;
        }

        /**
         * Pairs with saveInstanceState, which writes under the same key; if nothing is stored the
         * adapter stays empty and uninitialised.
         */
        public void init(Bundle savedInstanceState) {
            ArrayList<CommentsItem> sList = savedInstanceState
                    .getParcelableArrayList(STATE_LIST);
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
         * The last item is taken as the smallest id and the first as the largest; both methods
         * return -1 on an empty list.
         */
        public long getMinId() {
            return items.isEmpty() ? -1 : items.get(items.size() - 1).id;
        }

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
         * Without bAddTail the adapter keeps the passed list object itself, not a copy. Even an
         * empty result marks the adapter initialised.
         */
        public void update(ArrayList<CommentsItem> data, boolean bAddTail) {
            if (bAddTail)
                items.addAll(data);
            else
                items = data;
            bInit = true;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The ViewHolder kept as the row's tag means the TextViews are looked up only when a row
         * is first inflated. The item and position are reassigned on every call because a recycled
         * row may show another comment.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;

            if (view == null) {
                view = inflater.inflate(R.layout.commnets_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.usename = (TextView) view
                        .findViewById(R.id.comments_list_item_username);

                viewHolder.site = (TextView) view
                        .findViewById(R.id.comments_list_item_site);

                viewHolder.titleTextView = (TextView) view
                        .findViewById(R.id.comments_list_item_title);

                viewHolder.commendTimeTextView = (TextView) view
                        .findViewById(R.id.comments_list_item_time);

                viewHolder.numberTextView = (TextView) view
                        .findViewById(R.id.comments_list_number);

                viewHolder.item = items.get(position);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.item = items.get(position);
            viewHolder.pos = position;

            viewHolder.usename.setText(viewHolder.item.username);
            viewHolder.site.setText(viewHolder.item.site);
            viewHolder.commendTimeTextView.setText(viewHolder.item.crateTime);
            viewHolder.titleTextView
                    .setText(replaceBlank(viewHolder.item.strTitle));
            viewHolder.numberTextView.setText("" + viewHolder.item.number);

            return view;
        }

        public void addItem(CommentsItem item) {
            items.add(item);
        }

    }

    protected static class ViewHolder {

        public TextView usename;
        public TextView site;

        public TextView titleTextView;
        public TextView commendTimeTextView;

        public TextView numberTextView;

        public CommentsItem item;
        public int pos;

    }

    /**
     * The result reaches onPostExecute on the UI thread, where it replaces or extends the
     * adapter's list depending on bAddTail.
     */
    protected class SyncCommentsTask extends
            AsyncTask<String, String, ArrayList<CommentsItem>> {
        int cId;

        private long mBaseId;
        boolean mbNext;
        boolean mbAddTail = false;
        private boolean bshowProcessBar = false;

        SyncCommentsTask(long baseId, int mCommendId, boolean bNext,
                         boolean bAddTail, boolean showProcessBar) {
            cId = mCommendId;
            mBaseId = baseId;
            mbNext = bNext;
            mbAddTail = bAddTail;
            bshowProcessBar = showProcessBar;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the fragment field so later tasks reuse it; both task starts
            // in this class pass false.
            if (bshowProcessBar) {

                if (mLoading == null)
                    mLoading = CustomeProgressDialog.show(getActivity(),
                            "正在加载中...");

                if (mLoading != null && !mLoading.isShowing())
                    mLoading.show();
            }
        }

        @Override
        protected ArrayList<CommentsItem> doInBackground(String... urls) {

            ArrayList<CommentsItem> commentsAarry = new ArrayList<CommentsItem>();
            InputStream inputStream = null;
            try {

                inputStream = mApi
                        .httpGet(mApi
                                .makeUrl("services/service_comment_list.json?filters[nid]="
                                        + cId));
                Log.d("Comments SyncSocirtyNesTask====",
                        "services/node/"
                                + cId
                                + "/comments.json");

            } catch (ApiException e) {

                e.printStackTrace();
                // Posting from the background thread hands the error to the Handler's thread;
                // parsing still continues with the stream left null.
                myHander.sendEmptyMessage(NETWORK_BUSY);

            }

            JSONObject retObj = null;
            try {
                retObj = mApi.jsonParse(inputStream);
            } catch (ApiException e) {
                e.printStackTrace();
                // nothing was read: null keeps the shown comments and their count
                return null;
            }


            try {

                // Any JSON error inside the loop ends parsing early, and the items read so far are
                // still returned.
                JSONArray result = retObj.getJSONArray("result");

                if (result != null) {

                    CommentsItem scommend = null;
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject newsObj = (JSONObject) result.get(i);
                        scommend = new CommentsItem();
                        scommend.username = newsObj.getString("name");
                        scommend.site = newsObj.getString("hostname");
                        long chang = newsObj.getLong("changed");

                        // "changed" is in seconds since the epoch
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // For example changed = 86400 becomes a Date of 86,400,000 ms, one day
                        // after the epoch, formatted in the device's default time zone.
                        scommend.crateTime = sdf.format(new Date(chang * 1000));
                        scommend.number = 112;
                        int i1;
                        if (!newsObj.isNull("picture_uri")) {
                            String imgPath = newsObj.getString("picture_uri");
                            i1 = imgPath.lastIndexOf("//");
                            imgPath = imgPath.substring(i1 + 2, imgPath.length());
                            scommend.userimg = imgPath;
                        }

                        scommend.strTitle = newsObj.getString("comment_body");
                        commentsAarry.add(scommend);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return commentsAarry;
        }

        @Override
        public void onPostExecute(
                ArrayList<CommentsItem> comments) {

            // Resize first, then swap the data, then post the count, so that the parent reads the
            // new adapter size. A failed fetch (null) changes none of them.
            if (comments != null) {
                ChangeListViewHeight(comments.size());
                adapters.update(comments, mbAddTail);
                myHander.sendEmptyMessage(Update_ACOUNT);
            }
            if (mLoading != null && mLoading.isShowing())
                mLoading.dismiss();


        }
    }


    /**
     * Created with the fragment on the constructing thread's Looper, so dialogs and the parent
     * update run there. Returning false also lets Handler's own empty handleMessage run.
     */
    public Handler myHander = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            if (message.what == NETWORK_BUSY) {

                Activity act = getActivity();

                // The fragment may already be detached when the message arrives; then no dialog is
                // shown.
                if (act == null)
                    return false;

                AlertDialog adig = new AlertDialog.Builder(act).setTitle("提示")
                        .setMessage("网络繁忙，是否重新加载数据.....？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                                int paramInt) {

                                // Clearing the flag lets the onResume call below pass its isInited
                                // check and start a new fetch.
                                adapters.SetInitStatus(false);

                                onResume();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                                int paramInt) {
                                if (mLoading != null && mLoading.isShowing())
                                    mLoading.dismiss();
                                // The list is hidden and no longer takes up space.
                                pullListview.setVisibility(View.GONE);

                            }

                        }).create();
                adig.show();
            }



            if (message.what == Update_ACOUNT) {


                // Sent after adapters.update, so the count covers the whole list, including items
                // appended when bAddTail was set.
                mParent.UpdateCommentCount(adapters.getCount());
            }



            return false;
        }
    });


    /**
     * A failed parse returns null and leaves the adapter uninitialised, so the next resume
     * retries; any successful load, even an empty one, stops further automatic fetches.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapters != null) {
            if (!adapters.isInited() && mcommendId != -1)
                new SyncCommentsTask(-1, mcommendId, true, false, false).execute();
        }
    }


    /**
     * Allows two rows of 90 px plus divider per comment, with a floor of eight rows. With the
     * divider of 1 set in onCreateView, 5 comments give 91 × 10 = 910, and 2 comments give 91 × 8
     * = 728.
     */
    void ChangeListViewHeight(int count) {

        ViewGroup.LayoutParams layoutParams = pullListview.getLayoutParams();

        layoutParams.height = (pullListview.getDividerHeight() + 90) * (count * 2);
        if (count < 4)
        {
            layoutParams.height = (pullListview.getDividerHeight() + 90) * 8;

        }

        pullListview.setLayoutParams(layoutParams);

    }


    /**
     * Deletes every whitespace character, so "a b\nc" becomes "abc"; null input gives an empty
     * string.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

}
