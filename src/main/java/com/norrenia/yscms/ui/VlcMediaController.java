/*
 * Adds nothing to BaseVideoController except hiding the download button once the controller view
 * is set up.
 */
package com.norrenia.yscms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.norrenia.yscms.R;

public class VlcMediaController extends BaseVideoController {
	private final static String TAG = "VlcMediaController";
	private ImageButton mVlicDownLoadButton;

	public VlcMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VlcMediaController(Context context, boolean useFastForward) {
		super(context);

	}

	public VlcMediaController(Context context) {
		this(context, true);
	}


	@Override
	protected void initControllerView(View v) {
		super.initControllerView(v);

		// INVISIBLE keeps the button's space in the layout; a layout without btn_downLoad is
		// skipped.
		mVlicDownLoadButton = (ImageButton) v.findViewById(R.id.btn_downLoad);
		if (mVlicDownLoadButton != null) {
			mVlicDownLoadButton.setVisibility(View.INVISIBLE);
		}
	}

}
