package com.norrenia.yscms.ui;

import android.content.Context;
import android.view.View;

import com.norrenia.yscms.R;

/**
 * The control bar of the Android MediaPlayer view; its download button offers the VLC player.
 */
public class CustomMediaController extends BaseVideoController {
	private View mDownLoadButton;
	private View.OnClickListener mDownLoadListener;

	public CustomMediaController(Context context) {
		super(context);
	}

	@Override
	protected void initControllerView(View v) {
		super.initControllerView(v);
		mDownLoadButton = v.findViewById(R.id.btn_downLoad);
		setOnDownLoadListener(mDownLoadListener);
	}

	/** The download button, shown once it has a listener. */
	public void setOnDownLoadListener(View.OnClickListener l) {
		mDownLoadListener = l;
		if (mDownLoadButton != null) {
			mDownLoadButton.setOnClickListener(l);
			mDownLoadButton.setVisibility(l == null ? View.GONE : View.VISIBLE);
		}
	}
}
