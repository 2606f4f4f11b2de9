/*
 * Shows one job-posting node fetched by the id in the "index" extra. A worker thread requests the
 * node's JSON and passes it to mHandler on the main thread. The handler fills in the title,
 * creation date and the posting's fields, and sets up a button that opens the dialer with the
 * contact number. A failed fetch shows a toast and leaves the views as laid out.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.business.json.JsonHelper;

import org.json.JSONObject;

/**
 * A job poster (招聘): node "index" with the post, its company, pay, places, schooling,
 * description, address and a button that dials the contact number.
 */
public class PosterDetail extends Activity {
	private int mIndex;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is not checked, so every message is taken as the fetch result.
			JSONObject node = (JSONObject) msg.obj;
			if (node == null) {
				Toast.makeText(PosterDetail.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			((TextView) findViewById(R.id.post_title_tv)).setText(node.optString("title"));
			((TextView) findViewById(R.id.post_time_tv)).setText(
					Util.getTimeString("yyyy-MM-dd", node.optLong("created")));
			show(node, R.id.company_name, "field_zhaopin_company");
			show(node, R.id.post_salary, "field_zhaopin_salary");
			show(node, R.id.post_numer, "field_zhaopin_number");
			show(node, R.id.post_education, "field_zhaopin_education");
			show(node, R.id.post_describr, "field_zhaopin_jobintro");
			show(node, R.id.company_address, "field_zhaopin_address");
			// Final so the click listener can capture it; the button shows the same number it
			// dials.
			final String tel = JsonHelper.getUndValue(node.optJSONObject("field_zhaopin_tel"));
			Button call = (Button) findViewById(R.id.post_tetlphone_btn);
			call.setText(tel);
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in, and the user still
					// presses call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
				}
			});
		}
	};

	/**
	 * Each field is read as an object through JsonHelper.getUndValue, and its text goes into the
	 * view.
	 */
	private void show(JSONObject node, int viewId, String field) {
		((TextView) findViewById(viewId)).setText(JsonHelper.getUndValue(node.optJSONObject(field)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail);
		// Read before the thread starts so the fetch uses this id.
		mIndex = getIntent().getExtras().getInt("index");
		findViewById(R.id.returnImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
				JSONObject node = api.httpGetJson(api.makeUrl("news_api/node/" + mIndex + ".json"));
				mHandler.obtainMessage(0, node).sendToTarget();
			}
		}).start();
	}
}
