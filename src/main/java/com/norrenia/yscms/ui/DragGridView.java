package com.norrenia.yscms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items are moved by dragging: a long press picks an item up and letting it go over
 * another item swaps the two (the adapter is a DragAdapter).
 */
public class DragGridView extends GridView {

	private int mDragPosition = INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragPosition = position;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		DragAdapter adapter = (DragAdapter) getAdapter();
		int target = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (target != INVALID_POSITION) {
				adapter.setFlag(mDragPosition, target);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (target != INVALID_POSITION && target != mDragPosition) {
				adapter.swap(mDragPosition, target);
			}
			// fall through: the drag ends
		case MotionEvent.ACTION_CANCEL:
			adapter.reFlag();
			mDragPosition = INVALID_POSITION;
			break;
		default:
			break;
		}
		return true;
	}
}
