/*
 * Shows the logged-in user's reports. It puts a DisclosureAreaFragment for the report-list path,
 * filtered by the account id, into the container. With no account the container stays empty.
 */
package com.norrenia.yscms.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;

/**
 * 我的爆料: the logged-in user's citizen reports, in the report list.
 */
public class Disclosure extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclosure_activity);
		((TextView) findViewById(R.id.TitleTextView)).setText("我的爆料");
		findViewById(R.id.returnImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Account user = App.getInstance().getCurrentAccount();
		// savedInstanceState is null only on first creation. After re-creation the fragment
		// manager restores the fragment itself, and adding it again would duplicate it.
		if (user != null && savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container,
					DisclosureAreaFragment.newInstance("services/services_baoliao_list", String.valueOf(user.id))).commit();
		}
	}
}
