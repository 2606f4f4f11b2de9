package com.norrenia.yscms.util.tplogin;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing and third-party sign-in (QQ, WeChat, Weibo). Sharing hands the page to the system's
 * share sheet; each sign-in goes through its provider's implementation.
 */
public class ThirdPartManager {

	public enum Url_Type {
		Image, WebPage
	}

	/** What is shared: a title, a description, the page's link and a thumbnail. */
	public static class Basic_Info {
		public String title;
		public String disc;
		public String url;
		public String thumb;
		public Url_Type type;
	}

	/** A provider's sign-in. */
	public interface LoginImpl {
		void Init(Activity activity);

		void login();

		/** The provider's answer, as the activity result that it comes back with. */
		void LoginCallBack(int requestCode, int resultCode, Intent data);
	}

	private static final ThirdPartManager sInstance = new ThirdPartManager();

	private final LoginImpl mQQ = new SignInStandIn("QQ");
	private final LoginImpl mWechat = new SignInStandIn("微信");
	private final LoginImpl mWeibo = new SignInStandIn("微博");
	private LoginImpl mCurrent;

	public static ThirdPartManager getInstance() {
		return sInstance;
	}

	public LoginImpl getQQImplInstance() {
		return mQQ;
	}

	public LoginImpl getWechatImplInstance() {
		return mWechat;
	}

	public LoginImpl getWeiboImplInstance() {
		return mWeibo;
	}

	public void setCurrentIml(LoginImpl impl) {
		mCurrent = impl;
	}

	public void LoginCallBack(int requestCode, int resultCode, Intent data) {
		if (mCurrent != null) {
			mCurrent.LoginCallBack(requestCode, resultCode, data);
		}
	}

	/** Shares the page through the system's share sheet. */
	public void Forward(Activity activity, Basic_Info info) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, info.title);
		StringBuilder text = new StringBuilder();
		if (info.disc != null && info.disc.length() > 0) {
			text.append(info.disc).append('\n');
		}
		text.append(info.url);
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(send, info.title));
	}

}
