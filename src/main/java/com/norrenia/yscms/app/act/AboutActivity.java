/*
 * Builds the about screen: a title bar whose return button closes the activity, and a footer
 * showing the installed version code. A long press on the logo image builds a web-page share aimed
 * at a download path under the session's base URL and hands it to ThirdPartManager to forward from
 * this activity.
 */
package com.norrenia.yscms.app.act;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;

/* *
 *功能：关于界面
 */

public class AboutActivity extends Activity{
	TextView mtailtv ;
	Toast mToast; 
	int mCounter = 0; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		UtilHelp.applyKitKatTranslucency(this,getResources().getColor(R.color.cursor_bottm));
		// The title text and return button are looked up inside the reserved bar layout, so both
		// must be children of that view.
		RelativeLayout commonBra =(RelativeLayout)findViewById(R.id.reserved_bar_layout);
		TextView tv = (TextView)commonBra.findViewById(R.id.common_title);
		tv.setText("关于");
		ImageButton returnBtn = (ImageButton)commonBra.findViewById(R.id.common_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		mtailtv =(TextView)findViewById(R.id.about_tail_tv);
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		
		View viewButton = findViewById(R.id.about_company);
		viewButton.setOnClickListener(new View.OnClickListener(){

			// Clicks on the company area are consumed without action
			@Override
			public void onClick(View v) {
			}
		});
		
		
		// Stays 0 if the package lookup fails, so the footer then ends in "1.0.0".
		int version = 0;
		try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The version text is a fixed "1.0." followed by the version code, so code 38287 shows
		// "1.0.38287".
		mtailtv.setText("Copyright@  2017 版本号:1.0."+version);
		
		ImageView smarkimg = (ImageView)findViewById(R.id.about_smark_img);
		smarkimg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
				info.title = "分享";
				info.type = ThirdPartManager.Url_Type.WebPage;
				// The share link and its thumbnail are both built by appending paths to this base
				// URL.
				String url = App.getInstance().getmSession().getBaseUrl();
				info.url = url+"/app-download/client-downd";
				info.disc = "无线红河";
				info.thumb = url+"/sites/default/files/styles/image130x100/public/4312543154.jpg";
				ThirdPartManager.getInstance().Forward(AboutActivity.this, info);
				// Returning true consumes the long press, so no click is delivered after it.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
