/*
 * A busy dialog built from the app's style and layout that an outside touch cannot dismiss; show
 * creates it, sets its text and shows it in one call.
 */
package com.norrenia.yscms.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norrenia.comlib.R;

/**
 * The app's busy dialog: a turning wheel and a message.
 */
public class CustomeProgressDialog extends Dialog {

	public CustomeProgressDialog(Context context) {
		super(context, R.style.customer_progress_dialog);
		setContentView(R.layout.main);
		setCanceledOnTouchOutside(false);
	}

	public static CustomeProgressDialog show(Context context, String message) {
		CustomeProgressDialog dialog = new CustomeProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	public void setMessage(String message) {
		// Relies on the constructor's setContentView having put a view with android.R.id.message
		// into the dialog.
		TextView text = (TextView) findViewById(android.R.id.message);
		text.setText(message);
	}

}
