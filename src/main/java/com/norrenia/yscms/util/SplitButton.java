package com.norrenia.yscms.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON (compiles only): to be written. */
public class SplitButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	public SplitButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
	}

	public void setCheck(boolean check) {
	}
}
