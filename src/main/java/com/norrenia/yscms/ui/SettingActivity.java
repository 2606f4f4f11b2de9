/*
 * Shows the side menu fragment inside a screen with a back button. When this screen is the only
 * one left in its task, the back button first opens NavigationActivitiy, so finishing here does
 * not leave the app with nothing open.
 */
package com.norrenia.yscms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.norrenia.yscms.R;
import com.norrenia.yscms.util.UtilHelp;

public class SettingActivity extends FragmentActivity {
	private Button mtopBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		UtilHelp.applyKitKatTranslucency(this,getResources().getColor(R.color.maincolor));
		mtopBack= (Button) findViewById(R.id.setting_image_top_back);
		mtopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isTaskRoot() is true when nothing sits beneath this activity, for example when
				// it was launched directly rather than from the navigation screen.
				if(isTaskRoot()){
					Intent  intent=new Intent();
					intent.setClass(SettingActivity.this, NavigationActivitiy.class);
					startActivity(intent);
				}
				finish();
			}
		});
		SliderMenuFragment hFrament = new SliderMenuFragment();
		// The fragment replaces whatever is in R.id.container. Since this runs on every onCreate,
		// a recreated activity also gets a fresh fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, hFrament).commit();
	}

}
