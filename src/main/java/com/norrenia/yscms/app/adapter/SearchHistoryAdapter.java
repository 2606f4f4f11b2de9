/*
 * Shows search history rows, ending with a trailing "clear all" row whose logo is 2. The
 * constructor and insert append that row through addDelbtn. insert moves a matching title to the
 * top and trims the list, so it holds at most ten history rows plus the clear row. The adapter
 * works on the list object passed in, so removeAll and insert also change the caller's list.
 * getView picks the icon and background from each row's logo.
 */
package com.norrenia.yscms.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.yscms.R;
import com.norrenia.yscms.app.model.GradItemEntity;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GradItemEntity> mdata;

	public SearchHistoryAdapter(ArrayList<GradItemEntity> data, Context context) {
		this.mContext = context;
		this.mdata = data;
		addDelbtn();
	}

	public void addDelbtn() {
		// A clear row is appended only when the list holds 1 to 10 rows and the last one is not
		// already a clear row. At 11 or more rows none is added.
		if (mdata != null && mdata.size() > 0 && mdata.size() <= 10) {
			GradItemEntity enty = mdata.get(mdata.size() - 1);
			if (enty.logo != 2) {
				GradItemEntity del = new GradItemEntity("清除全部", 2);
				mdata.add(del);
			}
		}
	}

	/**
	 * Swaps in the new list as given; no clear row is added here.
	 */
	public void refresh(ArrayList<GradItemEntity> data) {
		mdata = data;
		notifyDataSetChanged();
	}

	/**
	 * 在列表都项顶点插入一条数据,既有相同的先删除
	 * 
	 * @param entity
	 */
	public void insert(GradItemEntity entity) {
		if (mdata == null) {
			mdata = new ArrayList<GradItemEntity>();
		}
		addDelbtn();
		// With ten history rows plus the clear row (11 in all), index 9 is the oldest history row.
		// Removing it leaves room for the new entry while the clear row stays last at index 9.
		// Starting from an empty list, the end result is the new entry followed by the clear row.
		if (mdata.size() >= 11) {
			mdata.remove(9);
		}
		addEntry(entity);
		addDelbtn();
		notifyDataSetChanged();
	}

	public void addEntry(GradItemEntity entry) {
		if (mdata != null && !mdata.isEmpty()) {
			for (GradItemEntity bean : mdata) {
				// Titles are compared with TextUtils.equals, so two null titles also count as a
				// match.
				if (TextUtils.equals(bean.title, entry.title)) {
					mdata.remove(bean);
					// The loop stops right after removing, so the for-each iterator never advances
					// over the changed list.
					break;
				}
			}
		}
		// The new entry always goes to the top, whether or not an older copy was removed.
		mdata.add(0, entry);
	}

	public void removeAll() {
		if (mdata != null) {
			mdata.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live list, including the clear row if one is present.
	 */
	public ArrayList<GradItemEntity> getLists() {
		return mdata;
	}

	public GradItemEntity getEntryByPosition(int position) {
		GradItemEntity entry = null;
		// Returns null for a position past the end. Row data is read through this method, since
		// getItem always returns null.
		if (position < mdata.size()) {
			entry = mdata.get(position);
		}
		return entry;
	}

	@Override
	public int getCount() {
		return mdata != null ? mdata.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.search_history_lv_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.search_history_tv);
			holder.imageView = (ImageView) convertView.findViewById(R.id.search_history_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GradItemEntity bean = mdata.get(position);
		holder.textView.setText(bean.title);
		// Both the icon and the background are set on every bind, because a recycled row may have
		// come from the other kind.
		if (bean.logo == 2) {
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.delete_history_icon));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_303_bg));
		} else {
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.search_time));
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.comment_background));
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
