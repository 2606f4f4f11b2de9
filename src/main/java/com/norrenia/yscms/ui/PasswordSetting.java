/*
 * Changes the current account's password through the account API. The button first checks on the
 * main thread that the new password is non-empty and typed the same way twice. Only then does a
 * worker thread call changePassword. Its outcome comes back through mHandler as a toast, and the
 * screen closes only on success.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;

/**
 * 修改密码: the logged-in user's new password, typed twice, confirmed with the current one.
 */
public class PasswordSetting extends Activity {
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_setting);
		((TextView) findViewById(R.id.TitleTextView)).setText("修改密码");
		findViewById(R.id.returnImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText viewOld = (EditText) findViewById(R.id.password_edit);
		final EditText viewNew = (EditText) findViewById(R.id.password_new_edit);
		final EditText viewAgain = (EditText) findViewById(R.id.password_agagin_edit);
		findViewById(R.id.password_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String oldPass = viewOld.getText().toString();
				final String newPass = viewNew.getText().toString();
				// For example, a new password "abc" typed again as "abd" fails here and nothing is
				// sent; an empty new password fails the same way.
				if (newPass.length() == 0 || !newPass.equals(viewAgain.getText().toString())) {
					Toast.makeText(PasswordSetting.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread() {
					@Override
					public void run() {
						changePassword(oldPass, newPass);
					}
				}.start();
			}
		});
	}

	/**
	 * Runs on the worker thread; any exception from the API becomes the toast text and keeps the
	 * screen open.
	 */
	private void changePassword(String oldPass, String newPass) {
		String message;
		boolean done = false;
		try {
			App.getInstance().getApi().getAccountApi().changePassword(oldPass, newPass);
			message = "密码修改成功！！！！";
			done = true;
		} catch (Exception e) {
			message = e.toString();
		}
		final String text = message;
		final boolean finished = done;
		// Posted to the main-thread handler because toasts and finish must run there.
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(PasswordSetting.this, text, Toast.LENGTH_LONG).show();
				if (finished)
					finish();
			}
		});
	}
}
