package com.norrenia.yscms.app.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row's views: the row is inflated once and its child views are looked up once.
 */
public class BaseViewHodler {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<View>();

    private BaseViewHodler(ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /** The holder of convertView, or of a new row of the layout when there is none. */
    public static BaseViewHodler get(View convertView, ViewGroup parent, int layoutId, int position) {
        return convertView == null ? new BaseViewHodler(parent, layoutId) : (BaseViewHodler) convertView.getTag();
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
