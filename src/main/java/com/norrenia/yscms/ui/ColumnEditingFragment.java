package com.norrenia.yscms.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrenia.yscms.R;

public class ColumnEditingFragment extends Fragment{

	private DragGridView mGridView;
	private DragGridView mPendingColumsGridView;
	
	private NavigationBar mNavigationBar = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the layout params on the XML root are
		// dropped.
		View view = inflater.inflate(R.layout.navigation_custom, null);
		
		mGridView = (DragGridView) view.findViewById(R.id.itemGridView);
		mPendingColumsGridView = (DragGridView) view.findViewById(R.id.addcolumnGridView);
		// The cast requires the host activity to be a ColumnsActivity; any other host throws
		// ClassCastException.
		mNavigationBar = ((ColumnsActivity)getActivity()).getNavigationBar();
		return view;
	}


}
