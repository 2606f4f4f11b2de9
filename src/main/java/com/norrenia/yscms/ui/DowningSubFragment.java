/*
 * Shows a pull-to-refresh list of channels fetched as JSON and opens a detail screen for the
 * tapped channel. onResume starts a LoadTask while the adapter holds no data. The task parses the
 * reply off the UI thread and hands the channels to ListAdapter, which either replaces its list or
 * appends to it. Pull-down replaces the whole list, and pull-up appends the channels that follow
 * the last one shown. A failed request posts NETWORK_BUSY to myHander, whose dialog can clear the
 * loaded flag and rerun onResume. The list is saved to and restored from the instance-state
 * Bundle, so a recreated fragment skips the first load.
 */
package com.norrenia.yscms.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.LiveEntity;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.ImageLoader;
import com.norrenia.yscms.util.UtilHelp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DowningSubFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
    private final String mTag = "LiveVideoSubFragment";

    public static final String KEY_CHANNEL = "live";
    private static final String KEY_TYPE = "type";
    PullToRefreshListView mList;
    public App mApp;
    ListAdapter mAdapter;
    private ImageLoader imgLoader;
    int mType = 0;
    private AppApiImpl mApi = null;

    private final int NETWORK_BUSY = 12;
    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, so a message
     * sent from LoadTask's background thread is handled there. Returning false lets the Handler's
     * own handleMessage run as well.
     */
    public Handler myHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case NETWORK_BUSY:
                    // A fragment already detached from its activity has nowhere to show the offer.
                    if (getActivity() == null) {
                        break;
                    }
                    AlertDialog adig = new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("网络繁忙，是否重新加载数据.....？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // Clearing the flag first is what makes the onResume call
                                    // below start a fresh full load; with the flag still true,
                                    // onResume would load nothing.
                                    mAdapter.SetInitStatus(false);
                                    onResume();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    paramDialogInterface.cancel();
                                }
                            })
                            .create();
                    adig.show();

                    break;
            }
            return false;
        }
    });

    /**
     * The type goes into the arguments Bundle, which survives recreation; onViewCreated reads it
     * back into mType, which stays 0 when there are no arguments.
     */
    public static DowningSubFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        DowningSubFragment f = new DowningSubFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_listfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new ListAdapter(getActivity());
        mList = (PullToRefreshListView) view.findViewById(R.id.listLive);
        mApi = (AppApiImpl) App.getInstance().getApi();

        imgLoader = new ImageLoader();
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(),
                        LiveVideoDetailActivity.class);

                Bundle bundle = new Bundle();
                // The channel comes from the row's ViewHolder tag set in getView, so no position
                // arithmetic is needed. It travels as a Parcelable under KEY_CHANNEL.
                bundle.putParcelable(KEY_CHANNEL, ((ViewHolder)view.getTag()).item);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt(KEY_TYPE);
        }
        // A restored list marks the adapter as inited, so onResume skips the network load. With no
        // saved list the flag stays false and a load starts.
        if (savedInstanceState != null) {
            mAdapter.init(savedInstanceState);
        }
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            mAdapter.saveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a resume without data loads; later resumes keep the list until a pull or the retry
        // dialog resets it.
        if (mAdapter != null && !mAdapter.isInited()) {
            new LoadTask(-1, true, false, true).execute();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A base id of -1 keeps every channel, and bAddTail false makes the result replace the
        // list: a reply of ids 5, 8, 3 becomes the whole list, whatever was shown before.
        new LoadTask(-1, true, false, true).execute();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // bAddTail true makes the result append to the current list; only the channels after the
        // base (last) channel are appended.
        long baseId = mAdapter.getMinId();
        // With an empty list getMinId gives -1, so the whole reply is appended. For example, shown
        // ids 5, 8 and a reply of 5, 8, 3 give base 8 and append only 3.
        new LoadTask(baseId, true, true, true).execute();
    }

    /**
     * Row tag. item and pos are rebound on every getView call, while the view fields are looked up
     * once per inflated row.
     */
    protected static class ViewHolder {
        public LiveEntity.LiveChannel item;
        public int pos;

        public TextView titleTextView;
        public TextView contentTextView;
        public View stateTextView;
        public ImageView thumbnailImageView;
        public ImageView shareImageView;
        public ImageView favoriteImageView;
    }

    /**
     * Keeps the channels in reply order, plus a flag telling whether any load or restore has
     * delivered data; the fragment reads that flag to decide whether to load.
     */
    protected class ListAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater mLayoutInflater = null;
        private final String STATE_LIST = "ListAdapter.mlist";

        private ArrayList<LiveEntity.LiveChannel> mList = new ArrayList<LiveEntity.LiveChannel>();
        boolean mbInit = false;

        public ListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mbInit = false;
        }

        public void SetInitStatus(boolean flag) {mbInit = flag;}

        public void init(Bundle state) {
            ArrayList<LiveEntity.LiveChannel> sList = state.getParcelableArrayList(STATE_LIST);
            if (sList != null) {
                mList = sList;
                notifyDataSetChanged();
                mbInit = true;
            }
        }

        public void saveInstanceState(Bundle state) {
            state.putParcelableArrayList(STATE_LIST, mList);
        }

        public boolean isInited() {return mbInit;}

        /**
         * Returns the id of the last channel in list order, whatever its value, or -1 when the
         * list is empty; pull-up uses it as the base.
         */
        public long getMinId() {
            return mList.isEmpty() ? -1 : mList.get(mList.size() - 1).channelID;
        }

        public long getMaxId() {
            return mList.isEmpty() ? -1 : mList.get(0).channelID;
        }

        /**
         * With bAddTail the new channels go after the current ones; otherwise the passed list
         * itself becomes the adapter's list. Either way the adapter counts as inited, even when
         * the list is empty.
         */
        public void update(ArrayList<LiveEntity.LiveChannel> list, boolean bAddTail) {
            if (bAddTail) {
                mList.addAll(list);
            } else {
                mList = list;
            }
            mbInit = true;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mList.get(position).channelID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the ListView has none to recycle. A recycled row keeps
            // its ViewHolder in the tag, and the item and position are rebound below on every
            // call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.download_list_item, null);
                holder = new ViewHolder();
                holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

                holder.favoriteImageView = (ImageView) convertView.findViewById(R.id.thumbnailImageViewplay);

                holder.item = mList.get(position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item = mList.get(position);
            holder.pos = position;

            holder.titleTextView.setText(holder.item.channelName);
            holder.contentTextView.setText("55%");
            String url = holder.item.thumb;
            // UtilHelp turns the thumb field into a loadable path before the image is loaded into
            // the row; FIT_XY stretches it to the view's bounds.
            url = UtilHelp.getImagePath(url);
            UtilHelp.LoadImageFormUrl(holder.thumbnailImageView, url,null);
            holder.thumbnailImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            return convertView;
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * An AsyncTask executes only once, so each resume, pull or retry creates a new task. mBaseId
     * selects where appending starts, mbAddTail chooses append or replace, and bshowProcessBar
     * controls the loading dialog.
     */
    protected class LoadTask extends AsyncTask<String, String, ArrayList<LiveEntity.LiveChannel>> {

        private long mBaseId;
        boolean mbNext;
        private boolean bshowProcessBar;
        boolean mbAddTail = false;

        CustomeProgressDialog mLoading;

        LoadTask(long baseId, boolean bNext, boolean bAddTail, boolean bsProcessBar) {
            super();
            mBaseId = baseId;
            mbNext = bNext;
            mbAddTail = bAddTail;
            bshowProcessBar = bsProcessBar;
        }

        @Override
        protected void onPreExecute() {
            if (bshowProcessBar) {
                // Runs on the UI thread before doInBackground. Without the dialog flag mLoading
                // stays null and onPostExecute skips the dismiss.
                mLoading = CustomeProgressDialog.show(getActivity(), "正在加载中...");
            }
        }

        @Override
        protected ArrayList<LiveEntity.LiveChannel> doInBackground(String... args) {
            ArrayList<LiveEntity.LiveChannel> liveChannelsAarry = new ArrayList<LiveEntity.LiveChannel>();
            InputStream Strjsons = null;
            try {
                // Runs off the UI thread. On ApiException the NETWORK_BUSY message lets the UI
                // thread offer a retry, and the parse below still runs with the stream left null.
                String JSONurl = mApi.makeUrl("services/video-live.json");
                Strjsons = mApi.httpGet(JSONurl);
            } catch (ApiException e) {
                e.printStackTrace();
                myHander.sendEmptyMessage(NETWORK_BUSY);
            }
            JSONObject objJs = null;
            // If jsonParse throws, nothing was read: null keeps the shown list as it is.
            try {
                objJs = mApi.jsonParse(Strjsons);
            } catch (ApiException e) {
                e.printStackTrace();
                return null;
            }
            try {
                // Any failure from here on, such as a missing result array or a wrong type, is
                // caught below, and the channels gathered so far are returned.
                JSONArray list_array = objJs.getJSONArray("result");
                if (list_array != null) {

                    // Each entry needs nid, node_title, field_live_thumb and the nested 直播源 object
                    // with a uri. A missing key throws, which stops the loop. Entries parsed
                    // before it are kept. With a base id, only the entries after that channel
                    // are kept.
                    boolean afterBase = mBaseId < 0;
                    for (int i = 0; i < list_array.length(); i++) {
                        JSONObject obj_item= (JSONObject) list_array.get(i);

                        LiveEntity.LiveChannel item	 = new LiveEntity.LiveChannel();

                        int nid = obj_item.getInt("nid");
                        String title = obj_item.getString("node_title");
                        String thumb=obj_item.getString("field_live_thumb");
                        JSONObject jUrl = obj_item.getJSONObject("直播源");
                        String url = jUrl.getString("uri");

                        item.channelID = nid;
                        item.channelName = title;
                        item.thumb = thumb;
                        item.url = url;

                        if (afterBase) {
                            liveChannelsAarry.add(item);
                        }
                        // The flag is set after the matching entry is tested, so the base channel
                        // itself is skipped and every later one is kept. Base 8 over ids 5, 8, 3
                        // keeps only 3; a base that is not in the reply keeps nothing.
                        afterBase |= nid == mBaseId;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return liveChannelsAarry;
        }

        @Override
        public void onPostExecute(ArrayList<LiveEntity.LiveChannel> chs) {
            // Results that arrive after the fragment has left the resumed state, or of a failed
            // load (null), are dropped. The loading dialog is still dismissed below.
            if (isResumed()) {
                if (chs != null) {
                    mAdapter.update(chs, mbAddTail);
                }
                // mList here is the fragment's PullToRefreshListView, not the adapter's array;
                // onRefreshComplete ends the pull indicator.
                if (mList != null) {
                    mList.onRefreshComplete();
                }
            }

            if (mLoading != null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
        }
    }
}
