/*
 * Shows a four-column grid of fixed entries and opens GroupActivity for the tapped one. When
 * CustomItemAdapter is created, it builds one CustomItem per position of the parallel icon, name
 * and url arrays. A tap plays a click animation on the cell. When the animation ends,
 * JumpToSubMenu sends the item's index, title and url as extras.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.NodeLoaderCb;
import com.norrenia.yscms.business.json.AppApiImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmploymentFragment extends Fragment
{
    static String TAG = "EmploymentFragment";
    GridView mGridView;
    CustomItemAdapter mCustomItemAdapter;
    /**
     * init reads iconArray, nameArray and urlArray at the same index, so all three must keep the
     * same order. The name and url arrays need at least as many entries as the icons, or init
     * throws ArrayIndexOutOfBoundsException.
     */
    static int[] iconArray = {R.drawable.grjobs_icon, R.drawable.policydes_icon};
    static String[] nameArray = {"招聘","政策解读"};
    static String[] urlArray = {"services/service_zhaopin","services/sevice_zhengce_list"};
    private AppApiImpl mApi = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_colgrid, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mGridView = (GridView) view.findViewById(R.id.itemGridView);
        mCustomItemAdapter = new CustomItemAdapter(getActivity());
        mGridView.setAdapter(mCustomItemAdapter);
        // The column count is set in code on the grid from frag_colgrid; with two entries, only
        // the first two cells of the row are filled.
        mGridView.setNumColumns(4);
        mApi = (AppApiImpl) App.getInstance().getApi();

    }

    /**
     * One grid entry. index is its position in the arrays and also serves as the item id. visible
     * is written only by onCheckedChanged.
     */
    protected static class CustomItem
    {
        public int index;
        public int subIndex;
        public int icon;
        public String title;
        public String url;
        public Boolean visible;
    }

    protected class CustomItemAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, NodeLoaderCb.dbCallback2
    {
        private LayoutInflater mLayoutInflater = null;
        protected List<CustomItem> mCustomItemList = new ArrayList<EmploymentFragment.CustomItem>();
        private boolean bInit = false;

        public CustomItemAdapter(Context context)
        {
            mLayoutInflater = LayoutInflater.from(context);
            bInit = false;
            // Entries are filled in the constructor, so the grid shows them as soon as setAdapter
            // runs.
            init();
        }

        private void init()
        {
            for(int i =0; i< iconArray.length;i++)
            {
                CustomItem item = new CustomItem();
                item.index = i;
                item.icon = iconArray[i];
                item.title = nameArray[i];
                item.url = urlArray[i];

                mCustomItemList.add(item);
            }
        }

        /**
         * Only the first call has any effect: it clears every entry, refreshes the grid and sets
         * bInit. Later calls leave the list as it is.
         */
        public void update (final ArrayList<dMenuItem> columsAarry)
        {
                if (!bInit)
                {
                    mCustomItemList.clear();

                    notifyDataSetChanged();
                    bInit = true;
                }
        }

        public boolean isInited()
        {
            return bInit;
        }

        @Override
        public int getCount()
        {
            return mCustomItemList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mCustomItemList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the array index, which matches the position as long as the list keeps
            // init's order.
            return mCustomItemList.get(position).index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holer;
            CustomItem item = mCustomItemList.get(position);
            // The click listener is attached once per inflated cell. It looks up the ViewHolder
            // from the tag when the animation ends, and customItem is rebound on every call, so a
            // recycled cell opens the item it currently shows.
            if(convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.navigation_custom_item, null);
                holer = new ViewHolder();
                holer.itemTextView = (TextView) convertView.findViewById(R.id.itemTextView);
                holer.itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
                convertView.setTag(holer);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The jump waits for onAnimationEnd, so the click animation plays out
                        // before GroupActivity opens.
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_click);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ViewHolder holder = (ViewHolder) v.getTag();
                                JumpToSubMenu(holder.customItem);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        v.startAnimation(anim);

                    }
                });
            }
            else
            {
                holer = (ViewHolder) convertView.getTag();
            }
            holer.customItem = item;
            holer.itemTextView.setText(item.title);
            holer.itemImageView.setImageResource(item.icon);

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The button's tag must be this adapter's ViewHolder; the item's visible flag and the
            // text's selected state follow the checked state.
            ViewHolder holder = (ViewHolder) buttonView.getTag();
            holder.customItem.visible = isChecked;
            holder.itemTextView.setSelected(isChecked);
        }

        protected class ViewHolder
        {
            public CustomItem customItem;
            public TextView itemTextView;
            public ImageView itemImageView;
        }

        @Override
        public void OnUpdateBegin(int total)
        {
            Log.d(TAG, "update :" + total);
        }

        @Override
        public void onUpdate(String subID, JSONObject jsObj, boolean bGetNodes)
        {

        }

        @Override
        public void OnUpdateEnd()
        {

        }
    }

    public void JumpToSubMenu(CustomItem item)
    {
        // A null item does nothing. The extras aindex, atitle and aurl carry the item's index,
        // title and url, and the activity is started with request code 0.
        if(item != null)
        {
            Intent intent = new Intent();
            intent.putExtra("aindex", item.index);
            intent.putExtra("atitle", item.title);
            intent.putExtra("aurl", item.url);
            intent.setClass(getActivity(), GroupActivity.class);

            startActivityForResult(intent,0);
        }
    }





}
