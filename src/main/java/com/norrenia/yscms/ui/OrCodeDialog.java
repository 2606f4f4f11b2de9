package com.norrenia.yscms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.norrenia.yscms.R;

/**
 * Shows the app's QR code, for others to scan and get the app; a tap closes it.
 */
public class OrCodeDialog extends Dialog {

	public OrCodeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orcode_dialog);
		setCanceledOnTouchOutside(true);
	}

}
