package com.norrenia.yscms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** SKELETON (compiles only): to be written. */
public class DragGridView extends GridView {

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
