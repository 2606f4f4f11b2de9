/*
 * Shows a grid of service links loaded from the "/services/app_zwlink" endpoint, and opens a link
 * in a web page inside SliderMenuActivity when its cell is tapped. onViewCreated attaches a
 * CustomItemAdapter to the grid and calls getData(), which asks the DataFileCacheManager built at
 * field initialization for a non-append load. The callback clears or replaces the adapter's list.
 * Tapping a cell plays a short animation, and JumpToSubMenu runs only when that animation ends.
 * jsonToBean keeps only each item's id, title, image and link.
 */
package com.norrenia.yscms.app.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.act.SliderMenuActivity;
import com.norrenia.yscms.app.business.DataFileCacheManager;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.business.SocirtyNewsEntity;
import com.norrenia.yscms.ui.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeServiceFragment extends Fragment {
    static String TAG = "LifeServiceFragment";

    static int[] iconArray = {
            R.drawable.traffic_violation,
            R.drawable.bm_weather,
            R.drawable.buiness_icon,
            R.drawable.bm_ticket,
    };

    static String[] nameArray = {
            "违章查询",
            "缴纳电费",
            "缴纳水费",
            "志愿服务",
    };

    static String[] urlArray = {
            "m.weizhang8.cn/yunnan/honghehanizuyizu/",
            "m.cncn.com/tianqi/honghe",
            "mbus.mapbar.com/honghe", "m.maoyan.com/?city=honghe#type=movies",
    };

    CustomItemAdapter mCustomItemAdapter;
    GridView mGridView;

    protected static class CustomItem {
        public int index;
        public int subIndex;
        public String title;
        public String url;
        public int icon;
        public Boolean visible;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attach set to false lets the root view's layout parameters
        // come from the container without adding it twice.
        return inflater.inflate(R.layout.frag_colgrid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGridView = (GridView) view.findViewById(R.id.itemGridView);

        // The adapter builds its inflater from the activity; it is attached before getData() so
        // that the callback has a list to fill.
        mCustomItemAdapter = new CustomItemAdapter(
                getActivity());
        mGridView.setAdapter(mCustomItemAdapter);

        getData();

    }

    /**
     * A null item does nothing. The item's newsContent holds the field_zw_link value parsed in
     * jsonToBean, and it is passed as the page URL for a CommWebFragment shown by
     * SliderMenuActivity.
     */
    public void JumpToSubMenu(SocirtyNewsEntity.SocirtyNewsChannel item) {

        if (item != null) {
            Intent intent = new Intent(getActivity(), SliderMenuActivity.class);
            intent.putExtra("fragment_title", item.newsTitle);
            intent.putExtra("fragment_url", item.newsContent);
            intent.putExtra("fragment_name",
                    CommWebFragment.class.getName());
            startActivityForResult(intent, 0);
        }
    }

    protected class CustomItemAdapter extends BaseAdapter implements
            CompoundButton.OnCheckedChangeListener {

        private LayoutInflater mLayoutInflater = null;

        private boolean bInit = false;

        /**
         * Replaced wholesale by update(), so after the first load it is the list object that the
         * caller passed in.
         */
        protected List<SocirtyNewsEntity.SocirtyNewsChannel> mCustomItemList = new ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>();

        public CustomItemAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            bInit = false;
        }

        public void clear() {
            mCustomItemList.clear();
            notifyDataSetChanged();
        }

        /**
         * bAddTail is ignored: a non-empty page always replaces the whole list, while null or
         * empty data keeps the current items.
         */
        public void update(ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> data, boolean bAddTail) {
            if (data == null || data.isEmpty()) {
                return;
            }
            mCustomItemList = data;
            notifyDataSetChanged();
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
            // Unlike ImagsGroupsFragment's adapter, this returns the item's nid as the row id.
            return mCustomItemList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SocirtyNewsEntity.SocirtyNewsChannel item = mCustomItemList
                    .get(position);

            ViewHolder viewHolder = null;
            // The click listener is attached only when a cell is first inflated. At click time it
            // reads the holder from the view's tag, so a recycled cell opens whichever item was
            // last bound to it at the customItem assignment below.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.navigation_custom_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemTextView = (TextView) convertView
                        .findViewById(R.id.itemTextView);
                viewHolder.itemImageView = (ImageView) convertView.
                        findViewById(R.id.itemImageView);
                convertView.setTag(viewHolder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Animation animation = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.image_click);
                        // Navigation waits for the animation to end so that the click effect is
                        // seen in full before the next screen opens.
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ViewHolder vh = (ViewHolder) v.getTag();
                                JumpToSubMenu(vh.customItem);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        v.startAnimation(animation);
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rebinding the item on every call keeps a reused cell's click target matching its
            // displayed title.
            viewHolder.customItem = item;
            viewHolder.itemTextView.setText(item.newsTitle);

            Util.LoadThumebImage(viewHolder.itemImageView, item.newsThumb, null);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Expects the button's tag to be a ViewHolder, and mirrors the checked state as the
            // text view's selected state.
            ViewHolder viewHolder = (ViewHolder) buttonView.getTag();
            viewHolder.itemTextView.setSelected(isChecked);
        }

        protected class ViewHolder {
            public TextView itemTextView;
            public ImageView itemImageView;
            public SocirtyNewsEntity.SocirtyNewsChannel customItem;
        }

    }

    /**
     * No refresh indicator is involved here. A failure only prints the stack trace, so the grid
     * keeps whatever it last showed.
     */
    private DataRequest.DataCallback<ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>> callback = new DataRequest.DataCallback<ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>>() {

        @Override
        public void onSuccess(boolean isAppend,ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> data) {
            if (!isAppend && data == null) {
                mCustomItemAdapter.clear();
            } else {
                mCustomItemAdapter.update(data, isAppend);
            }
        }

        @Override
        public void onFail(ApiException e) {
            e.printStackTrace();
        }
    };

    /**
     * Built when the fragment object is constructed, so App.getInstance() must already be
     * available at that point; the cache manager receives the fixed string "5" and its own file
     * name.
     */
    private DataFileCacheManager dataFileCacheManager = new DataFileCacheManager<ArrayList<SocirtyNewsEntity.SocirtyNewsChannel>>(App.getInstance()
            .getApplicationContext(), "5", "lifeseverListFragment.txt"){
        @Override
        public ArrayList<SocirtyNewsEntity.SocirtyNewsChannel> jsonToBean(JSONObject jsonObject) {
            // A missing "result" array returns null, which clears the grid through the callback; a
            // failure partway through returns the items parsed before it.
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
                        snews.newsTitle = item.optString("node_title");
                        String img = item.optString("field_zw_image");


                        snews.newsThumb = Util.getImagePath(img);
                        snews.newsContent = item.optString("field_zw_link");


                        socityNewsAarry.add(snews);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return socityNewsAarry;
        }
    };

    /**
     * The append flag is always false, so each load replaces the grid's contents.
     */
    private void getData() {
        String url = App.getInstance().getBaseUrl() + "/services/" + "app_zwlink";
        dataFileCacheManager.getData(new DataRequest.HttpParamsBuilder().setUrl(url)
                .setToken(App.getInstance().getCurrentToken()).build(), false)
                .setCallback(callback);

    }


}
