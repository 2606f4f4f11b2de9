/*
 * Registers a new account through the account API. The button trims the name and mail, keeps the
 * password as typed, and starts a worker thread. mbRegistering blocks further taps until the
 * result is posted back to the main thread. There a toast reports the result, and success closes
 * the screen.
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
 * 注册: a new user with name, password and mail; back to the login screen when it is done.
 */
public class RegisterActivity extends Activity {
	private Handler mHandler = new Handler();
	/**
	 * Set and cleared only on the main thread, in the click path and the posted runnable, so taps
	 * in between are ignored.
	 */
	private boolean mbRegistering = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		((TextView) findViewById(R.id.TitleTextView)).setText("注册");
		findViewById(R.id.returnImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText viewUser = (EditText) findViewById(R.id.UserName);
		final EditText viewPass = (EditText) findViewById(R.id.Passowrd);
		final EditText viewMail = (EditText) findViewById(R.id.EmailAddress);
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mbRegistering)
					register(viewUser.getText().toString().trim(), viewPass.getText().toString(),
							viewMail.getText().toString().trim());
			}
		});
	}

	private void register(final String username, final String password, final String mail) {
		// Set before the thread starts, so a second tap while it runs does nothing.
		mbRegistering = true;
		new Thread() {
			@Override
			public void run() {
				String message;
				boolean done = false;
				try {
					App.getInstance().getApi().getAccountApi().register(username, password, mail);
					message = "注册成功，请登录";
					done = true;
				} catch (Exception e) {
					message = e.toString();
				}
				final String text = message;
				final boolean finished = done;
				mHandler.post(new Runnable() {
					public void run() {
						// Cleared on either outcome, so after a failure the user can try again.
						mbRegistering = false;
						Toast.makeText(RegisterActivity.this, text, Toast.LENGTH_LONG).show();
						if (finished)
							finish();
					}
				});
			}
		}.start();
	}
}
