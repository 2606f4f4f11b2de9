package com.norrenia.yscms.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * setFlag and reFlag only refresh the views. Being final and package-private, they cannot be
 * overridden and are callable only from this package.
 */
public abstract class DragAdapter extends BaseAdapter {

    protected Context mContext;

    public DragAdapter(Context ctx) {
        this.mContext = ctx;
    }

    final void swap(int startIndex, int endIndex) {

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
