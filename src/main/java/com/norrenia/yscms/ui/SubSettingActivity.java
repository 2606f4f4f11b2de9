/*
 * Settings screen offering logout, a font size slider, a push toggle and an About entry. It stores
 * its values in three SharedPreferences files: "Account_Info", "font_size" (key SETTING_FONT_SIZE,
 * default 50) and "push_btn" (key SETTING_PUSH_ENABLED, default true). initView runs on every
 * onResume and sets the slider and toggle from those files. A finished font drag applies a new
 * fontScale and relaunches this activity so its layout is inflated again at the new size.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrenia.yscms.app.act.AboutActivity;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.SplitButton;

public class SubSettingActivity extends Activity implements View.OnClickListener {

	private Button mtopBack;
	private SplitButton pushBtn;
	public App mApp;
	public AppApiImpl mApi;
	private TextView mExistBtn;
	private RelativeLayout mRelayoutExist,mReAboutLay;
	private SplitButton  autoPlayNextBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottomsetting);
		mRelayoutExist=(RelativeLayout) findViewById(R.id.setting_exist_layout);
		mExistBtn=(TextView) findViewById(R.id.setting_exist_btn);
		mExistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// Logs out, then clears stored credentials with the same rule as the side menu's
				// existBtn. If a password account was saved, only those fields are cleared;
				// otherwise the third-party token fields are cleared if that flag is set. No view
				// changes here.
				mApi.getAccountApi().exist();//退出
				 SharedPreferences  mySharedPreferences=getSharedPreferences("Account_Info", Activity.MODE_PRIVATE);
				 if(mySharedPreferences!=null){
					 SharedPreferences.Editor  edit=mySharedPreferences.edit();
					 boolean  mIsAccountSaved=mySharedPreferences.getBoolean("isSaveAccount", false);
					 if(mIsAccountSaved){
						 edit.putString("username", "");
						 edit.putString("password", "");
						 edit.putBoolean("isSaveAccount", false);
						 edit.commit();
					 }else{
						 boolean mIsTPAccountSaved=mySharedPreferences.getBoolean("isTPAccountSaved", false);
							if(mIsTPAccountSaved){
								edit.putBoolean("isTPAccountSaved", false);
								edit.putString("token", "");
								edit.putString("openid", "");
								edit.putString("type", "");
								edit.putString("appid", "");
								edit.commit();
							}
					 }
				 }
            }
		});
		mApi= (AppApiImpl) App.getInstance().getApi();
		mApi.getAccountApi().getCurrentAccount();
		mtopBack= (Button) findViewById(R.id.setting_image_top_back);
		mtopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFontsizeSeek=(SeekBar)this.findViewById(R.id.fontsize_seek_bar);
		mFontsizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar arg0, int values,boolean fromUser) {
				// bUpdate keeps whether the latest change came from a drag. initView's setProgress
				// reports fromUser false, so restoring the saved value never triggers a save and
				// relaunch.
				bUpdate=fromUser;
				mvlues=values;
			}
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			public void onStopTrackingTouch(SeekBar arg0) {
				Configuration configuration = getResources().getConfiguration();
				if(bUpdate){
					DisplayMetrics dm=getResources().getDisplayMetrics();
					// Progress maps linearly onto 0.8 to 1.2: 0 gives 0.8, 50 gives 1.0 and 100
					// gives 1.2, given a slider maximum of 100.
					float fontsize=0.8f+(mvlues/100f)*(1.2f-0.8f);
					configuration.fontScale=fontsize;
					
					// scaledDensity is recomputed so sp-based text follows the new scale. For
					// example, density 2.0 with scale 1.1 gives 2.2.
					dm.scaledDensity = configuration.fontScale*dm.density;
					getBaseContext().getResources().updateConfiguration(configuration,dm); 
					SharedPreferences sharedPreferences=getSharedPreferences("font_size", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor=sharedPreferences.edit();
					mbShowFonctSzie=mvlues;
					editor.putInt("SETTING_FONT_SIZE", mbShowFonctSzie);
					editor.commit();
					// A fresh instance is started and this one finished, so the layout is inflated
					// again with the updated configuration.
					Intent  localIntent=new Intent();
					localIntent.setClass(SubSettingActivity.this, SubSettingActivity.class);
					startActivity(localIntent);
					finish();
				}
				
			}

		});

		pushBtn = (SplitButton) findViewById(R.id.setting_push_btn);
		pushBtn.SetOnChangedListener(new SplitButton.OnChangedListener() {

			
			// checkState is ignored. The stored flag is read with default true and inverted, so
			// the first toggle on a fresh install stores false. setCheck then makes the button
			// match what was saved.
			public void OnChanged(boolean checkState) {
				SharedPreferences sharedPreferences=getSharedPreferences("push_btn", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor=sharedPreferences.edit();
				boolean bshowPush=sharedPreferences.getBoolean("SETTING_PUSH_ENABLED", true);
				if(!bshowPush){
				  bshowPush=true;  
				}else{
					bshowPush=false;
				}
				editor.putBoolean("SETTING_PUSH_ENABLED", bshowPush);
				editor.commit();
				pushBtn.setCheck(bshowPush);
			}
		});
		
		mReAboutLay=(RelativeLayout) findViewById(R.id.setting_about_layout);
		mReAboutLay.setOnClickListener(this);
		
	}
	
	
	private boolean bUpdate;
	private SeekBar mFontsizeSeek;
	@Override
	protected void onResume() {
		super.onResume();
	    initView();
	}

	private int mvlues;
	private int mbShowFonctSzie;
	/**
	 * Runs on every resume, including after the font relaunch and on return from About, so the
	 * controls always reflect the saved preferences.
	 */
	private void initView(){
	  SharedPreferences sharedPreferences=getSharedPreferences("push_btn", Activity.MODE_PRIVATE);
	  SharedPreferences.Editor editor=sharedPreferences.edit();
	  boolean bshowPush=sharedPreferences.getBoolean("SETTING_PUSH_ENABLED", true);
	  pushBtn.setCheck(bshowPush);
	  // The default 50 maps to fontScale 1.0, so an unset preference shows normal-size text on the
	  // slider.
	  mbShowFonctSzie=getSharedPreferences("font_size", Activity.MODE_PRIVATE).getInt("SETTING_FONT_SIZE", 50);
	  mFontsizeSeek.setProgress(mbShowFonctSzie);
	}


	@Override
	public void onClick(View v) {
		// The cast relies on v being a RelativeLayout. mReAboutLay is the only view registered
		// with this listener.
		RelativeLayout mlayOut=(RelativeLayout) v;
		Intent  localintens=new Intent();
		if(mlayOut==mReAboutLay){
			localintens.setClass(this, AboutActivity.class);
			startActivity(localintens);
		}
	}


	
	
}
