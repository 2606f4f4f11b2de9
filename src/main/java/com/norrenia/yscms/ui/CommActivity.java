/*
 * Shows a web page with a titled header. The title comes from the "atitle" extra and the page from
 * the "aurl" extra, and the back key steps through the page history before it closes the activity.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.yscms.R;
import com.norrenia.yscms.util.UtilHelp;

/**
 * A convenience service's web page: the "aurl" extra under the "atitle" header.
 */
public class CommActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm);
		UtilHelp.applyKitKatTranslucency(this, getResources().getColor(R.color.maincolor));
		((TextView) findViewById(R.id.TitleTextView)).setText(getIntent().getStringExtra("atitle"));
		((ImageView) findViewById(R.id.returnImageView)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("aurl"));
	}

	@Override
	public void onBackPressed() {
		// Back first goes to the WebView's previous page; the activity closes only when there is
		// no earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
