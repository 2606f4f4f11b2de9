/*
 * Shows a fixed grid of shortcut tiles, each pairing an icon, a title and a web address taken from
 * the same position in three static arrays. The adapter builds one CustomItem per position when
 * constructed, getView binds items into recycled tile views, and tapping a tile plays a click
 * animation whose end opens CommActivity with the tile's index, title and address as extras. The
 * adapter also implements a check-change listener and the NodeLoaderCb update callbacks, of which
 * only the update start does anything, by logging its count.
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

import com.norrenia.yscms.R;
import com.norrenia.yscms.business.NodeLoaderCb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ColumnGridFragment extends Fragment {
	static String TAG = "ColumnGridFragment";

	GridView mGridView;

	/**
	 * The three arrays are parallel: position i gives one tile's icon, title and address, and init
	 * walks iconArray's length, so the other two need at least as many entries.
	 */
	static int[] iconArray = {
		R.drawable.bm_buy,
		R.drawable.bm_bus,
		R.drawable.bm_film,
		R.drawable.bm_hospital,
		R.drawable.bm_air,
		R.drawable.bm_weather,
		R.drawable.bm_rule,
		R.drawable.bm_ticket,
		R.drawable.bm_mail,
		R.drawable.bm_taxi
	};
	static String[] nameArray = {
		"购物",
		"查公交",
		"查电影",
		"查医院",
		"买机票",
		"天气",
		"查违章",
		"买车票",
		"查快递",
		"查坐车"
	};
	static String[] urlArray = {
		"m.jd.com",
		"m.8684.cn/nanchong_bus",
		"mdianying.baidu.com",
		"m.yyk.99.com.cn/nanchong",
		"touch.qunar.com/h5/flight/",
		"m.tianqi2345.com/tq/yingshan_1.htm",
		"m.weizhang8.cn",
		"touch.qunar.com/h5/bus/",
		"m.kuaidi100.com",
		"m.scqcp.com",
	};
	
	CustomItemAdapter mCustomItemAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_colgrid, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView = (GridView) view.findViewById(R.id.itemGridView);
		
		mCustomItemAdapter = new CustomItemAdapter(getActivity());
		mGridView.setAdapter(mCustomItemAdapter);
	}
	
	protected class CustomItemAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, NodeLoaderCb.dbCallback2 {

		private LayoutInflater mLayoutInflater = null;
		
		/**
		 * False until the first update call; after that, update does nothing.
		 */
		private boolean bInit = false;

		protected List<CustomItem> mCustomItemList = new ArrayList<CustomItem>();

		public CustomItemAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			bInit = false;
			init();
		}

		private void init() {
			for (int i = 0; i < iconArray.length; i++) {
				CustomItem item = new CustomItem();
				item.index = i;
				item.icon = iconArray[i];
				item.title = nameArray[i];
				item.url = "http://" + urlArray[i];
				mCustomItemList.add(item);
			}
		}
		
		/**
		 * The first call empties the tile list and refreshes the grid; bInit then turns later
		 * calls into no-ops, so the grid stays empty.
		 */
		public void update(ArrayList<dMenuItem> columsAarry) {
			if (!bInit) {
				mCustomItemList.clear();
				this.notifyDataSetChanged();
				bInit = true;
			}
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
			// The id is the item's array position, as set by init.
			return mCustomItemList.get(position).index;
		}
        
		@Override
		public void OnUpdateBegin(int nb) {
			Log.d(TAG, "update :" + nb);
		}

		@Override
		public void onUpdate(String key, JSONObject json, boolean bAppend) {
		}

		@Override
		public void OnUpdateEnd() {		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CustomItem item = mCustomItemList.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.navigation_custom_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemTextView = (TextView) convertView.findViewById(R.id.itemTextView);
				viewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
				convertView.setTag(viewHolder);
				
				// The listener is attached only when a view is first inflated; at animation end it
				// reads the holder from the tapped view's tag, so it opens whichever item that
				// recycled view is bound to by then.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_click);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								ViewHolder vh = (ViewHolder)v.getTag();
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
			viewHolder.customItem = item;
			viewHolder.itemTextView.setText(item.title);
			viewHolder.itemImageView.setImageResource(item.icon);
			return convertView;
		}

		/**
		 * Expects the button's tag to be a ViewHolder; copies the checked state into the item's
		 * visible flag and the title's selected state.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ViewHolder viewHolder = (ViewHolder) buttonView.getTag();
			viewHolder.customItem.visible = isChecked;
			viewHolder.itemTextView.setSelected(isChecked);
		}

		protected class ViewHolder {
			public CustomItem customItem;
			public TextView itemTextView;
			public ImageView itemImageView;
		}

	}


	protected static class CustomItem {
		public int index;
		public int subIndex;
		public String title;
		public Boolean visible;
		public String url;
		public int icon;
	}
	
	
	/**
	 * A null item is ignored; otherwise CommActivity is started for a result with request code 0,
	 * carrying the tile's index, title and address under the "aindex", "atitle" and "aurl" keys.
	 */
	public void JumpToSubMenu(CustomItem item) {
		if (null != item) {
			Intent intent = new Intent();
			intent.putExtra("aindex", item.index);
			intent.putExtra("atitle", item.title);
			intent.putExtra("aurl", item.url);
			intent.setClass(getActivity(), com.norrenia.yscms.ui.CommActivity.class);
			startActivityForResult(intent, 0);
		}
	}
}
