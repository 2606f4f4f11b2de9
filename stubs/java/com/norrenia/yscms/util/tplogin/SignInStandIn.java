package com.norrenia.yscms.util.tplogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * Stand-in for the QQ, WeChat and Weibo sign-in SDKs, which are not available here: login says
 * that the provider's sign-in is unavailable, and no account comes back.
 */
class SignInStandIn implements ThirdPartManager.LoginImpl {

	private final String mProvider;
	private Activity mActivity;

	SignInStandIn(String provider) {
		mProvider = provider;
	}

	@Override
	public void Init(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void login() {
		Toast.makeText(mActivity, mProvider + "登录暂不可用", Toast.LENGTH_LONG).show();
	}

	@Override
	public void LoginCallBack(int requestCode, int resultCode, Intent data) {
	}

}
