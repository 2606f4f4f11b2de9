/*
 * Shows a pull-to-refresh list of picture items for one column type, with tapping a row opening
 * its detail screen. onViewCreated reads the type id, wires pull-down to getData() and pull-up to
 * getMoreData(), builds a DataFileCacheManager whose jsonToBean turns the response's "result"
 * array into SocirtyNewsChannel entries, and requests the first page. Every response reaches the
 * shared callback, which replaces or appends rows in ListImagesAdapter and stops the refresh
 * indicator. The offset field is shared by the paging methods and the failure handler, so loads
 * should start through getData() or getMoreData() rather than the private overload. Tapping a row
 * opens NewsDetailVideoActivity with that item's id.
 */
package com.norrenia.yscms.app.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.img.GlideImgManager;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.ui.NewsDetailVideoActivity;
import com.norrenia.yscms.app.adapter.BaseViewHodler;
import com.norrenia.yscms.app.business.DataFileCacheManager;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.business.SocirtyNewsEntity;
import com.norrenia.yscms.ui.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the list's item click listener in onViewCreated, so taps arrive in
 * onItemClick.
 */
public class ImagsGroupsFragment extends Fragment implements AdapterView.OnItemClickListener {


    protected Context context;
    private Activity act;

    /*显示列表*/
    private ListImagesAdapter adapter;
    protected PullToRefreshListView pullToRefreshListView;
    protected ListView listView;
    /*加载失败的*/
    private View loadFailView;
    /**
     * Zero-based page index sent as the "page" query value: reset to 0 by a pull-down, raised by
     * each pull-up and lowered again when that page fails, never below 0.
     */
    private int offset;

    /**
     * Stays -1 when no arguments were set; it then matches no case in getData(int), so the request
     * URL ends in "/services/page=0".
     */
    private int mTypeId = -1;


    /**
     * Built in onViewCreated with mTypeId as a string and a file name; getData(int) dereferences
     * it, so it must exist before the first load.
     */
    private DataFileCacheManager<ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>> dataFileCacheManager;


    /**
     * Storing the type id in the argument bundle lets it be read again in onViewCreated, including
     * after the system recreates the fragment.
     */
    public static ImagsGroupsFragment newInstance(int typeId) {
        ImagsGroupsFragment fragment = new ImagsGroupsFragment();
        Bundle bundel = new Bundle();
        bundel.putInt("typeId", typeId);
        fragment.setArguments(bundel);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        act = getActivity();
        return inflater.inflate(R.layout.news_imags_custom, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments mTypeId keeps its -1 default.
        if (getArguments() != null)
            mTypeId = getArguments().getInt("typeId");

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.news_scroll_layout);
        listView = pullToRefreshListView.getRefreshableView();

        loadFailView = view.findViewById(R.id.load_fail_layout);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMoreData();
            }
        });
        pullToRefreshListView.setOnItemClickListener(this);
        // BOTH enables pull-down and pull-up, which the listener above maps to reloading and
        // paging.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Reuses an existing adapter, so rows already loaded are kept when the view is created
        // again.
        setListAdapter();

        dataFileCacheManager = new DataFileCacheManager<ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>>(App.getInstance()
                .getApplicationContext(), mTypeId + "", "mengziImageListFragment.txt") {
            @Override
            public ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> jsonToBean(JSONObject jsonObject) {
                // If "result" is missing, getJSONArray throws and null is returned; if one item
                // fails partway, the items parsed before it are returned.
                ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> socityNewsAarry = null;
                try {
                    JSONArray result = jsonObject.getJSONArray("result");
                    if (result != null) {
                        socityNewsAarry = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject item = (JSONObject) result.get(i);
                            SocirtyNewsEntity.SocirtyNewsChannel snews = new SocirtyNewsEntity.SocirtyNewsChannel();

                            if (!item.isNull("nid")) {
                                snews.id = item.getLong("nid");
                            }
                            // A missing node_type counts as "news"; "news", "politics",
                            // "yingji_tongggao", "museum" and "zimeiti" map to 0, "active" to 2,
                            // and any other value, such as "video", to 1.
                            String typrs = item.optString("node_type", "news");
                            if (typrs.equals("news") || typrs.equals("politics") || typrs.equals("yingji_tongggao") ||
                                    typrs.equals("museum") || typrs.equals("zimeiti")) {
                                snews.typeId = 0;
                            } else if (typrs.equals("active")) {
                                snews.typeId = 2;
                            } else {
                                snews.typeId = 1;
                            }

                            snews.newsTitle = item.optString("node_title");
                            // optString yields an empty string for a missing key, so each empty
                            // test falls through to the next field; the first non-empty one wins,
                            // and the last resort is the first entry of the field_sales_image
                            // array.
                            String img = item.optString("field_news_video_thumb_app");
                            if (img == null || img.isEmpty()) {
                                img = item.optString("field_news_thumb");
                            }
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
                                img = item.optString("field_zimeiti_thumb");
                            }
                            if (img == null || img.isEmpty()) {
                                JSONArray imgs = item.optJSONArray(
                                        "field_sales_image");
                                if (imgs != null && imgs.length() > 0)
                                    img = imgs.getString(0);
                            }
                            snews.newsThumb = Util.getImagePath(img);
                            snews.newsContent = item.optString("field_job_intro");
                            // The body text is used only when field_job_intro is empty.
                            if (snews.newsContent.equals("")) {
                                snews.newsContent = Util.getStringIsNull(item.optString("body"));
                            }
                            // A node_created value that is not a number throws here, which ends
                            // the whole parse through the catch below.
                            if (item.has("node_created")) {
                                long ctime = item.getLong("node_created");
                                snews.newsTime = Util.getTimeString("yyyy-MM-dd", ctime);
                            }

                            // Falls back to field_active_time only when the formatted date is an
                            // empty string.
                            if ("".equals(snews.newsTime)) {
                                snews.newsTime = item.optString("field_active_time");
                            }

                            // When the key is present, the URL replaces any intro or body text,
                            // even if its value is empty.
                            if (item.has("field_active_url")) {
                                snews.newsContent = item.optString("field_active_url");
                            }
                            snews.counter = item.optInt("node_counter_totalcount");

                            snews.author = item.optString("field_zimeiti_author");

                            // This comment count is what the row shows in its author view.
                            snews.commengNumber = item.optInt("node_comment_statistics_comment_count");
                            socityNewsAarry.add(snews);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return socityNewsAarry;
            }
        };
        getData();


    }

    /**
     * A non-append response with null data empties the list; anything else goes to update(), which
     * ignores null or empty pages, so a refresh that returns [] keeps the rows already shown. Both
     * paths stop the refresh indicator.
     */
    private DataRequest.DataCallback<ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>> callback = new DataRequest.DataCallback<ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>>() {
        @Override
        public void onSuccess(boolean isAppend, ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> data) {
            if (!isAppend && data == null) {
                adapter.clear();
            } else {
                adapter.update(data, isAppend);
            }
            pullToRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFail(ApiException e) {
            // A failed load-more page is asked for again by the next pull-up.
            if (offset > 0) {
                offset--;
            }
            pullToRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Restarting at offset 0 makes a pull-down always reload from the first page and replace the
     * list.
     */
    protected void getData() {
        offset = 0;
        getData(offset);
    }

    /**
     * The offset is raised before the request; onFail lowers it if the page does not arrive.
     */
    protected void getMoreData() {
        offset++;
        getData(offset);
    }

    /**
     * The parameter hides the field. The append flag is offset > 0, so page 0 replaces the list
     * and later pages add to it; for example VIDEO_MZ_TYPE with offset 2 requests base +
     * "/services/main_news_column_mz.json?page=2" and appends the result.
     */
    private void getData(int offset) {
        String url = App.getInstance().getBaseUrl();
        String opp = "/services/";

        switch (mTypeId) {
            case ColumnTYPE.NEWS_TMZL_TYPE:
                opp += "service_tmzl.json?";
                break;
            case ColumnTYPE.VIDEO_MZ_TYPE:
                opp += "main_news_column_mz.json?";
                break;
            case ColumnTYPE.VIDEO_XWXC900_TYPE:
                opp += "main_news_column_xwxc900.json?";
                break;
            case ColumnTYPE.VIDEO_FZSY_TYPE:
                opp += "main_news_fzsy.json?";
                break;
            case ColumnTYPE.VIDEO_WMDJ_TYPE:
                opp += "main_news_column_wmdj.json?";
                break;
            case ColumnTYPE.VIDEO_MZSC_TYPE:
                opp += "main_news_column_mzsc.json?";
                break;
            case ColumnTYPE.VIDEO_JLZT_TYPE:
                opp += "main_news_column_jlzt.json?";
                break;
            case ColumnTYPE.NEWS_MZMTV_TYPE:
                opp += "main_news_column_mzmtv.json?";
                break;
        }

        url +=opp;
        url += "page=" + offset;
        dataFileCacheManager.getData(new DataRequest.HttpParamsBuilder().setUrl(url)
                .setToken(App.getInstance().getCurrentToken()).build(), offset > 0)
                .setCallback(callback);

    }


    protected void setListAdapter() {
        if (adapter == null) {
            adapter = new ListImagesAdapter();
        }
        pullToRefreshListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so they are subtracted to get the adapter index; any
        // index outside 0 to getCount() - 1 is ignored.
        int i = position - listView.getHeaderViewsCount();
        try {
            // 表头和底部的页脚无作用
            boolean bIsValid = (i >= 0 && i < adapter.getCount()) ? true : false;
            if (bIsValid) {
                SocirtyNewsEntity.SocirtyNewsChannel channel = adapter.getData().get(i);
                goDetail(channel, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the list position, the item id under "index" (narrowed to int) and the comment count
     * under "commenNumber" to NewsDetailVideoActivity.
     */
    private void goDetail(SocirtyNewsEntity.SocirtyNewsChannel channel, int listPos) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", listPos);
        bundle.putInt("index", (int) channel.id);
        bundle.putInt("commenNumber", channel.commengNumber);
        int typeId = channel.typeId;
        intent.setClass(getContext(), NewsDetailVideoActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    /**
     * Holds the rows as a list that update() may append to or swap for the caller's list, which
     * getData() then hands back to onItemClick.
     */
    public class ListImagesAdapter extends BaseAdapter {



        /**
         * Taken from the parent on the first getView call and used for image loading.
         */
        private Context context;

        private ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> list = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();


        /**
         * Null or empty pages never change the list. When appending, a page is added if the list
         * is shorter than it; otherwise it is added only if its last id differs from the list's
         * last id, so a page repeated by the server is not added twice. For example, with 20 rows
         * shown, a 10-item page ending in the same id as row 20 is skipped. The list cannot be
         * empty at that last-id check, because it is at least as long as a non-empty page.
         */
        public void update(ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> data, boolean bAddTail) {
            if (data == null || data.isEmpty()) {
                return;
            }
            boolean noData = false;
            if (bAddTail) {
                // 添加上下页 数据
                if (list.size() < data.size()) {
                    list.addAll(data);
                    // 当下页数据出现空数据的时候 做限制
                } else if (list.get(list.size() - 1).id != data.get(data.size() - 1).id) {
                    list.addAll(data);
                }
            } else {
                // 当前数据没有更新再请求时不刷新列表
                if (list != null && list.size() > 0) {
                    // A refresh that brings the page already shown (same first id, same size) keeps
                    // the current list. Otherwise, as after more pages were appended, the list is
                    // swapped for the caller's list object, which later appends then grow.
                    if (list.get(0).id == data.get(0).id && list.size() == data.size()) {
                        noData = true;
                    }
                }
                if (!noData) {
                    list = data;
                }
            }
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        public ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> getData() {
            return list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position rather than the item's nid.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (context == null) {
                context = parent.getContext();
            }
            // BaseViewHodler supplies a recycled or newly inflated row for the list_news_imag
            // layout.
            BaseViewHodler viewHodler = BaseViewHodler.get(convertView, parent, getViewId(), position);
            setViewHolderData(viewHodler, position);
            return viewHodler.getConvertView();
        }

        protected int getViewId() {
            return R.layout.list_news_imag;
        }

        protected void setViewHolderData(BaseViewHodler holder, int position) {
            ImageView itemImage = (ImageView) holder.getView(R.id.item_img);
            TextView itemTiltle = (TextView) holder.getView(R.id.item_title);
            TextView itemAutor = (TextView) holder.getView(R.id.item_autor);
            TextView itemCreateTime = (TextView) holder.getView(R.id.item_create_time);

            SocirtyNewsEntity.SocirtyNewsChannel channel = list.get(position);
            GlideImgManager.getInstance().showImg(context,itemImage, channel.newsThumb);
            itemTiltle.setText(channel.newsTitle);
            // The item_autor view shows the comment count, not an author.
            itemAutor.setText("" + channel.commengNumber);
            itemCreateTime.setText(channel.newsTime);

        }


    }
}
