/*
 * A two-state switch whose state is View's selected flag. The view is its own click listener:
 * onClick flips the state through setCheck and then reports it. A direct setCheck changes the
 * state without telling the listener. The size comes from the off picture's intrinsic size, and
 * onDraw stretches the current picture over the whole view.
 */
package com.norrenia.yscms.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.norrenia.yscms.R;

/**
 * An on/off switch: a tap turns it over and tells the listener the new state. It shows the
 * "on" picture while selected, the "off" one otherwise.
 */
public class SplitButton extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private OnChangedListener mListener;
	private final Drawable mOn;
	private final Drawable mOff;

	public SplitButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOn = context.getResources().getDrawable(R.drawable.split_right_1);
		mOff = context.getResources().getDrawable(R.drawable.split_left_1);
		setOnClickListener(this);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setCheck(boolean check) {
		setSelected(check);
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// The state is flipped before the listener runs, so OnChanged gets the new value.
		setCheck(!isSelected());
		if (mListener != null)
			mListener.OnChanged(isSelected());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the off picture's size is measured; the on picture is stretched to the same bounds.
		setMeasuredDimension(resolveSize(mOff.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(mOff.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = isSelected() ? mOn : mOff;
		d.setBounds(0, 0, getWidth(), getHeight());
		d.draw(canvas);
	}
}
