/*
 * Side menu showing the signed-in user's name and avatar, entries for history, favorites,
 * followed, disclosure and settings screens, and a logout control. onViewCreated binds the views
 * and calls isLogon, which reads the current account. For a signed-in user it starts a worker
 * thread running GetuserInfor, which fetches the user's JSON and posts the picture URL through
 * myHander back to the main thread. That handler marks the user as logged on, shows the logout bar
 * and loads the avatar. existBtn reverses this: it logs out, clears stored credentials and resets
 * the same views.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrenia.yscms.app.act.Favorite;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.UtilHelp;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderMenuFragment extends Fragment implements View.OnClickListener {//个人  侧滑菜单

	private ImageView 	mExistBtn,mSettingBtn,mUserImage;
	public AppApiImpl mApi;
	private DrawerLayout mDrawlayoputer;
	private TextView 	mSettingTx,mExistTx,mPeronname;
	SettingActivity setActy;
	//     历史记录  我的收藏  关注 投诉 收藏 
    private LinearLayout myHistiryLayout,myFarvoryLayout,myGentieLayout,myDiscclureLayout;
    LinearLayout mBottomExistlay;
    private  long mUid;
    /**
     * Message code shared by GetuserInfor, which sends it, and myHander, which handles it.
     */
    private final static  int GET_USERIMG=0x031; 
    boolean bLogon=false;
    
    
    /**
     * The handler is built in a field initializer, so it is tied to the looper of the thread that
     * creates the fragment, normally the main thread. That is why its callback may touch views.
     */
    private Handler myHander=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			 if(msg.what==GET_USERIMG){//用户头像
				 // bLogon becomes true only when the user record arrives, not when isLogon merely
				 // finds an account.
				 bLogon=true;
				 mBottomExistlay.setVisibility(View.VISIBLE);
				 // obj is the String from GetuserInfor. It is empty when the user has no picture,
				 // and the bar is still shown in that case.
				 String imgpth=msg.obj.toString().trim();
				 UtilHelp.LoadRandoumImageFormUrl(mUserImage, imgpth, null);
			 }
			return false;
		}
	});
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slider_menu, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mUserImage=(ImageView) view.findViewById(R.id.slider_person_logon);
		mPeronname=(TextView) view.findViewById(R.id.slider_person_name);
		myHistiryLayout=(LinearLayout) view.findViewById(R.id.slidrer_myhistory_layout);
		myFarvoryLayout=(LinearLayout) view.findViewById(R.id.slidrer_myfavorty_layout);
		myGentieLayout  =(LinearLayout) view.findViewById(R.id.slidrer_mygentie_layout);
		myDiscclureLayout =(LinearLayout) view.findViewById(R.id.slidrer_mydisaure_layout);
		mBottomExistlay=(LinearLayout) view.findViewById(R.id.bottom_exitt_layout);
		myHistiryLayout.setOnClickListener(this);
		myFarvoryLayout.setOnClickListener(this);
		myGentieLayout.setOnClickListener(this);
		myDiscclureLayout.setOnClickListener(this);
		mSettingBtn=(ImageView) view.findViewById(R.id.slider_setting_btn);
		mExistBtn=(ImageView) view.findViewById(R.id.slider_exit_btn);
		mSettingTx=(TextView) view.findViewById(R.id.slider_setting_tx);
		mExistTx=(TextView)view.findViewById(R.id.slider_exist_xt);
		mSettingBtn.setOnClickListener(this);
		mSettingTx.setOnClickListener(this);
		mExistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				existBtn();
			}
		});
		mExistTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				existBtn();
			}
		});
		// mApi must be set before isLogon, which reads the account through it.
		mApi=(AppApiImpl) App.getInstance().getApi();
		isLogon();//判断登陆的人 显示其头像
	}

	/**
	 * 判断是否能够登录
	 */
	public void isLogon(){
	 Account  account=	mApi.getAccountApi().getCurrentAccount();
	 if(account!=null){
		 mPeronname.setText(account.userName);
	     mUid=	account.id;
	     // The request runs off the main thread. Its only way back to the UI is the GET_USERIMG
	     // message.
	     new Thread(new Runnable() {
			@Override
			public void run() {
				GetuserInfor();
			}
		}).start();
	 }else{
		 // With no account, the logout bar is hidden and the name is blanked, but the avatar image
		 // is left as it is.
		 bLogon=false;
		 mBottomExistlay.setVisibility(View.GONE);
		 mPeronname.setText("");
	 }
	 // Avatar taps check App's getCurrentAccount(), not the account read above. With no user, the login
	 // screen opens with "filush" set and the host activity closes.
	 mUserImage.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent  intern=new Intent();
			if(App.getInstance().getCurrentAccount()!=null){
				// The long id is narrowed to int to fit the int "userId" extra read by
				// IndividualActivity.
				int useId = (int) App.getInstance().getCurrentAccount().id;
				Bundle bundle=new Bundle();
				bundle.putInt("userId", useId);
				intern.putExtras(bundle);
				intern.setClass(v.getContext(), IndividualActivity.class);
				startActivity(intern);
			}else{
				  intern.putExtra("filush", true);
				  intern.setClass(v.getContext(),LoginActivity.class);
				  startActivity(intern);
				  getActivity().finish();
			}
		}
	 });
		
	}
	
	/**
	 * 得到用户信息
	 */
public void GetuserInfor(){
	InputStream instem=null;
	try {
		// The path embeds the id, so mUid 42 requests "services/user/42.json" through makeUrl.
		instem=mApi.httpGet(mApi.makeUrl("services/user/"+mUid+".json"));
	} catch (ApiException e) {
		  e.printStackTrace();
	}
		JSONObject resList = null;
		try {
		// If httpGet threw, instem is still null here and is passed to the parser as is.
		resList =mApi.jsonParse(instem);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		try {
		// The default is "", so a user record without "picture" still produces a message, with an
		// empty path.
		String imgpath="";
			if(!resList.isNull("picture")){
			JSONObject jsnobject=	 resList.getJSONObject("picture");
			if(jsnobject!=null){
			 imgpath=jsnobject.getString("url");
			}
		}
		// Views are not touched here because this method runs on the worker thread started by
		// isLogon.
		Message msg=myHander.obtainMessage(GET_USERIMG);
		msg.obj=imgpath;
		myHander.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
      }
	
 /**
  * Logs out through the account API, then clears saved credentials, then resets the menu views to
  * the signed-out look.
  */
 public void existBtn(){
	 mApi.getAccountApi().exist();//退出
	 SharedPreferences  mySharedPreferences=getActivity().getSharedPreferences("Account_Info", Activity.MODE_PRIVATE);
	 if(mySharedPreferences!=null){
		 SharedPreferences.Editor  edit=mySharedPreferences.edit();
		 // Only one credential set is cleared per call. Saved username and password win; the
		 // third-party token fields are cleared only when no password account was saved.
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
		 // The view reset sits inside the preferences null check, so it happens only when the
		 // preferences object is obtained.
		 bLogon=false;
		 mBottomExistlay.setVisibility(View.GONE);
		 UtilHelp.LoadRandoumImageFormUrl(mUserImage, "", null);
		 mPeronname.setText("");
	 }
 
 }

@Override
public void onClick( final View v) {
	// Navigation waits for onAnimationEnd so the click animation plays fully before the next
	// screen opens.
	Animation anim=AnimationUtils.loadAnimation(getActivity(), R.anim.image_click);
	anim.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			Intent  intent=new Intent();
			if(v==myHistiryLayout){
				intent.setClass(getActivity(), MyPlayHistoryActivity.class);//设置历史记录
			}else if(v==myFarvoryLayout){
				intent.setClass(getActivity(), Favorite.class);
			}else if(v==myGentieLayout){
				intent.setClass(getActivity(), Followed.class);
			}else if(v==myDiscclureLayout){//举报
				intent.setClass(getActivity(), Disclosure.class);
			}else if(v==mSettingBtn||v==mSettingTx){
				  intent.setClass(getActivity(), SubSettingActivity.class);
			}
			startActivity(intent);
		}
	});
	v.startAnimation(anim);
}

}
