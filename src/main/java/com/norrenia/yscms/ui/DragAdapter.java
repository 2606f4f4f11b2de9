package com.norrenia.yscms.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of a DragGridView: a drag swaps two of them. setFlag and reFlag only refresh the
 * views. Being final and package-private, they cannot be overridden and are callable only from
 * this package.
 */
public abstract class DragAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<Object> mItems = new ArrayList<Object>();

    public DragAdapter(Context ctx) {
        this.mContext = ctx;
    }

    final void swap(int startIndex, int endIndex) {
        Collections.swap(mItems, startIndex, endIndex);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final void setFlag(int dragIndiex, int endIndex) {

        this.notifyDataSetChanged();
    }

    final void reFlag() {
        this.notifyDataSetChanged();
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent) ;
}
