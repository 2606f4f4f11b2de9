/*
 * Changes the current account's mail address. The button reads the trimmed mail and the password
 * on the main thread. A worker thread then sends a PUT of both to the account's user resource. The
 * outcome, either the success text or the exception's text, is posted back through mHandler as a
 * toast, and only success closes the screen.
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
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.business.json.JsonHelper;

import org.json.JSONObject;

/**
 * 更换邮箱: the logged-in user's new mail, confirmed with the current password.
 */
public class MailSetting extends Activity {
	/**
	 * Created on the main thread, so posted runnables run there, where toasts and finish are
	 * allowed.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_setting);
		((TextView) findViewById(R.id.TitleTextView)).setText("更换邮箱");
		findViewById(R.id.returnImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText viewMail = (EditText) findViewById(R.id.mail_mail_edit);
		final EditText viewPass = (EditText) findViewById(R.id.mail_password_edit);
		findViewById(R.id.mail_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read here on the main thread; the worker thread receives only the strings.
				final String mail = viewMail.getText().toString().trim();
				final String pass = viewPass.getText().toString();
				new Thread() {
					@Override
					public void run() {
						changeMail(mail, pass);
					}
				}.start();
			}
		});
	}

	private void changeMail(String mail, String pass) {
		Account user = App.getInstance().getCurrentAccount();
		String message;
		boolean done = false;
		// Without a logged-in account no request is sent, and a prompt to log in is shown instead.
		if (user == null) {
			message = "请先登录！！！！";
		} else {
			try {
				AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
				JSONObject body = new JSONObject().put("mail", mail).put("current_pass", pass);
				// Any exception from building the body, the PUT or jsonParse lands in the catch,
				// so done stays false and the exception text is shown.
				JsonHelper.jsonParse(JsonHelper.httpPut(this, api.makeUrl("services/user/" + user.id + ".json"), body));
				message = "邮箱修改成功！！！！";
				done = true;
			} catch (Exception e) {
				message = e.toString();
			}
		}
		// Copied to finals so the posted runnable can capture them.
		final String text = message;
		final boolean finished = done;
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(MailSetting.this, text, Toast.LENGTH_LONG).show();
				if (finished)
					finish();
			}
		});
	}
}
