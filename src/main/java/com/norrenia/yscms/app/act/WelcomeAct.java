/*
 * Runs as a splash screen. On create it requests the cover list on an I/O thread and looks for the
 * first entry whose cover field yields a non-empty image path. Back on the main thread, it loads
 * that image into the background view and makes the view visible. The move to the main screen is
 * posted on handler two seconds after the stream completes. onDestroy clears handler, so a splash
 * closed early never starts the next screen.
 */
package com.norrenia.yscms.app.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.ui.NavigationActivitiy;
import com.norrenia.yscms.util.UtilHelp;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Splash screen that fetches a cover image from the server, shows it, then moves on to
 * the main screen.
 */
public class WelcomeAct extends Activity {
	private Activity context = null;
	private ImageView backImg;
	/**
	 * Milliseconds to wait after the cover stream completes before goIntent runs.
	 */
	private static final long DELAY_TIME = 2000;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		context = this;
		backImg = (ImageView) findViewById(R.id.showAd_back);
		getBackImage();
	}


	/**
	 * Leaving before the delay drops the pending move to the main screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	private void goIntent() {
		startActivity(new Intent(this, NavigationActivitiy.class));
		// Finishing keeps Back on the main screen from returning to the splash.
		finish();
	}

	public void getBackImage() {
		String url = App.getInstance().getBaseUrl()
				+ "/services/app_ad_cover.json";
		Observable.just(url).subscribeOn(Schedulers.io())
				.map(new Func1<String, String>() {

					@Override
					public String call(String api) {
						// Stays null when the request returns null, the array is empty, or no
						// entry yields a non-empty path; the null is still passed on to onNext.
						String path = null;
						try {
							JSONObject result = JsonHelper.httpGetJson(api,
									null);
							if (result != null) {
								JSONArray sarray = result
										.getJSONArray("result");
								for (int i = 0; i < sarray.length(); i++) {
									String s = sarray.getJSONObject(i)
											.getString("field_app_fengmian");
									path = UtilHelp.getImagePath(s);
									// An empty path moves on to the next entry, and the first
									// non-empty one ends the loop. For example, entries giving ""
									// and then "a.jpg" end with path "a.jpg".
									if (path == null || TextUtils.isEmpty(path))
										continue;
									else
										break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return path;
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {

					@Override
					public void onCompleted() {
						// Posting on the handler field is what lets onDestroy's
						// removeCallbacksAndMessages(null) cancel this move.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								goIntent();								
							}
						}, DELAY_TIME);
							
					}

					@Override
					public void onError(Throwable arg0) {

					}

					@Override
					public void onNext(String path) {
						// With no path the view is still made visible, without a remote image
						// being loaded into it.
						if (path != null) {
							UtilHelp.LoadImageFormUrl(backImg, path, null);
						}
						backImg.setVisibility(View.VISIBLE);
					}
				});

	}
}
