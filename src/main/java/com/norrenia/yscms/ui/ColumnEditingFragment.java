/*
 * Shows two drag grids of column titles: the first lists each app controller's menu item title,
 * the second every sub-menu item title of those controllers, flattened in controller order. Both
 * adapters are filled once from App's controller list when the view is created. Each controller is
 * cast to ColumnController and its menu item read, so each entry must be one whose setMenuItem was
 * already called.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;

public class ColumnEditingFragment extends Fragment{

	private DragGridView mGridView;
	private DragGridView mPendingColumsGridView;
	
	private NavigationBar mNavigationBar = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout attributes from the XML are not applied.
		View view = inflater.inflate(R.layout.navigation_custom, null);
		
		mGridView = (DragGridView) view.findViewById(R.id.itemGridView);
		mPendingColumsGridView = (DragGridView) view.findViewById(R.id.addcolumnGridView);
		// The host activity must be a ColumnsActivity, else this cast throws.
		mNavigationBar = ((ColumnsActivity)getActivity()).getNavigationBar();
		ColumnAdapter columns = new ColumnAdapter(getActivity());
		ColumnAdapter subColumns = new ColumnAdapter(getActivity());
		for (SubUIController controller : App.getInstance().getSubUIControllerList()) {
			dMenuItem item = ((ColumnController) controller).getMenuItem();
			columns.mItems.add(item.title);
			if (item.subMenu != null) {
				for (dMenuItem sub : item.subMenu) {
					subColumns.mItems.add(sub.title);
				}
			}
		}
		mGridView.setAdapter(columns);
		mPendingColumsGridView.setAdapter(subColumns);
		return view;
	}

	/** The columns' titles in a drag grid. */
	static class ColumnAdapter extends DragAdapter {

		ColumnAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, parent, false);
			}
			((TextView) convertView.findViewById(R.id.itemTextView)).setText((String) getItem(position));
			return convertView;
		}
	}


}
