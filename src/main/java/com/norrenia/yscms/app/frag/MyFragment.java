/*
 * Drives the personal page: login state, cache size, and entries for favourites, sharing, clearing
 * the cache, settings, about and logout. Setup runs initView, then initAction (which ends by
 * drawing the login state), then initRegister, and only then fetches the account API. That order
 * works because mApi is read only by logout, which runs from a click after setup returns. The
 * current account from App decides every login-dependent branch. RxBus login and profile-update
 * intents redraw the page, and an account without a logo triggers a profile fetch that fills it
 * in.
 */
package com.norrenia.yscms.app.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.rx.RxBus;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.act.AboutActivity;
import com.norrenia.yscms.ui.IndividualActivity;
import com.norrenia.yscms.app.act.SliderMenuActivity;
import com.norrenia.yscms.app.business.CacheManager;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.app.business.UserInfoHelper;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.AccountApi;
import com.norrenia.yscms.app.util.CircleButton;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MyFragment extends Fragment {

	private ImageButton mBackBtn;

	// 我的收藏按钮
	private View mFavrityBtn;

	// 设置按钮
	private View mSettingBtn;

	// 分享APP
	private View mSharAppBtn;

	// 关于
	private View mAboutBtn;

	// 清空缓存
	private View mClearCacheBtn;

	// 缓存数据
	private TextView mCacheSizeTx;
	private TextView userNameText;

	//点击登陆
	private TextView loginText;
	// 用户logo
	private CircleButton userLogo;
	/**
	 * Kept so that initRegister and onDestroy can unsubscribe the RxBus listeners.
	 */
	private Subscription updateInfoScription;
	private Subscription loginSubscription;
	//退出button
	private Button mLogoutBtn;
	//是否在顶层
	public boolean isResume = false;

	public AccountApi mApi ;
	private long mUid;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_my_layout, null);
		// An empty listener makes the root clickable, so taps on blank areas are consumed by this
		// page instead of reaching views behind it.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initAction();
		initRegister();
		mApi =	App.getInstance().getApi().getAccountApi();
	}

	/**
	 * 初始化
	 *
	 * @param view
	 */
	private void initView(View view) {
		mLogoutBtn = (Button)view.findViewById(R.id.logout_btn);
		mFavrityBtn = view.findViewById(R.id.my_farvorty_view);
		mSharAppBtn = view.findViewById(R.id.my_share_view);
		mClearCacheBtn = view.findViewById(R.id.my_clear_view);
		mSettingBtn = view.findViewById(R.id.setting_layout);
		mAboutBtn = view.findViewById(R.id.about_layout);
		mCacheSizeTx = (TextView) view.findViewById(R.id.my_cache_tx);
		userLogo = (CircleButton) view.findViewById(R.id.user_logo);
		userNameText = (TextView) view.findViewById(R.id.userName);
		loginText = (TextView) view.findViewById(R.id.no_login_text);
		mBackBtn = (ImageButton) view.findViewById(R.id.mine_fg_back);
		try {
			// A failure while measuring the cache is only logged, and the label keeps its layout
			// text.
			mCacheSizeTx.setText(CacheManager.getTotalCacheSize(getActivity()));
		}catch (Exception e){
			e.printStackTrace();
		}
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//调用退出
				logout();
			}
		});


	}

	/**
	 * The UI is reset at once, while the saved credentials are cleared on a separate thread.
	 */
	public void logout() {
		//退出
		mApi.exist();
		loginText.setText(R.string.my_logon_desribe_txt);
		// Loading an empty address leaves the placeholder in the view, which resets the avatar to
		// the default logo.
		Glide.with(getActivity()).load("")
				.asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.my_default_logo).into(userLogo);
		mLogoutBtn.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				clearUserInfor();
			}
		}).start();

	}
	//清楚用户信息,首先清理手机登陆或者第三方的登陆信息
	public void clearUserInfor(){
		// Phone-account entries are cleared when isSaveAccount is set;
		// otherwise third-party entries when isTPAccountSaved is set. With both set, only the
		// phone entries are cleared; with neither, nothing is written.
		SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("Account_Info", Context.MODE_PRIVATE);
		// Both branches below use commit, a synchronous write, which is acceptable because
		// clearUserInfor is called from the background thread in logout.
		if (mySharedPreferences != null) {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			//登陆者的为手机账号的情况
			boolean mIsAccountSaved = mySharedPreferences.getBoolean("isSaveAccount",false);
			if(mIsAccountSaved){
				editor.putString("username", "");
				editor.putString("password", "");
				editor.putBoolean("isSaveAccount", false);
				editor.commit();
			}else{
				boolean mIsTPAccountSaved = mySharedPreferences.getBoolean("isTPAccountSaved",false);
				if(mIsTPAccountSaved){
					editor.putBoolean("isTPAccountSaved", false);
					editor.putString("token", "");
					editor.putString("openid", "");
					editor.putString("type", "");
					editor.putString("appid", "");
					editor.commit();
				}
			}

		}
	}

	/**
	 * 设置事件
	 */
	private void initAction() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		userLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar does something only when logged out, and then it opens login.
				if (App.getInstance().getCurrentAccount() == null) {
					UtilHelp.goToLogin(getContext());
				}
			}
		});
		// 我的收藏
		mFavrityBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (App.getInstance().getCurrentAccount() == null) {
					// Favourites need an account; without one the user gets a confirm dialog, and
					// the early return keeps the list from opening.
					UtilHelp.getConfirmDialog(getActivity(), "未登录，是否现在登录？",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									UtilHelp.checkLogonStatus(getActivity());
								}
							}).show();
					return;
				}
				// Opens a generic host activity, passing the title, list type and fragment class
				// name it should show.
				Intent intent = new Intent(getActivity(), SliderMenuActivity.class);
				intent.putExtra("fragment_title", "我的收藏");
				intent.putExtra("type", ColumnTYPE.MY_FAVRITY_TYPE);
				intent.putExtra("fragment_name", HeadLineFragment.class.getName());
				startActivity(intent);

			}
		});

		// 分享app
		mSharAppBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThirdPartManager.Basic_Info info = new ThirdPartManager.Basic_Info();
				info.title = "无线营山APP下载";
				info.type = ThirdPartManager.Url_Type.WebPage;
				String server = "http://www.county-tv.example/app-download/client-downd";
				info.thumb = "http://www.county-tv.example/sites/default/files/logo.png";
				info.url = server;
				ThirdPartManager.getInstance().Forward(getActivity(), info);
			}
		});

		// 清空缓存
		mClearCacheBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilHelp.getConfirmDialog(getActivity(), "是否清空缓存?", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label is set to "0KB" directly rather than measured again after
						// clearing.
						CacheManager.clearAllCache(getContext());
						mCacheSizeTx.setText("0KB");
					}
				}).show();
			}
		});

		// 个人设置
		mSettingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Settings need an account; without one a toast is shown and the user is sent to
				// login instead.
				if (App.getInstance().getCurrentAccount() == null) {
					Toast.makeText(getActivity(), "请先登录!",
							Toast.LENGTH_SHORT).show();
					UtilHelp.goToLogin(getActivity());
				} else {
					Intent intent = new Intent(getActivity(),
							IndividualActivity.class);
					startActivity(intent);
				}
			}
		});

		// 关于
		mAboutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});

		// Draws the login state for the first display, once all views and listeners exist.
		initLoginStatus(true);

	}

	private void initRegister() {
		// A view made again for the same fragment subscribes again; the earlier subscriptions go
		// first.
		if (updateInfoScription != null) {
			updateInfoScription.unsubscribe();
		}
		if (loginSubscription != null) {
			loginSubscription.unsubscribe();
		}
		// Every Intent on the bus reaches both subscriptions, and each one filters by action; both
		// refresh the header when their action matches.
		loginSubscription = RxBus.getInstance().toObserverable(Intent.class)
				.subscribe(new Action1<Intent>() {
					@Override
					public void call(Intent intent) {
						// 登陆
						if (ColumnTYPE.ACTION_LOGIN_OK.equals(intent.getAction())) {
							isResume = true;
							initLoginStatus(true);
						}
					}

				});
		updateInfoScription = RxBus.getInstance().
				toObserverable(Intent.class).
				subscribeOn(AndroidSchedulers.mainThread()).
				subscribe(new Action1<Intent>() {
					@Override
					public void call(Intent intent) {
						// Guards the getAction call below against a null event.
						if (intent != null) {
							if ("com.norrenia.yingshancms.app.model.ActionMessage_UPDATE_USER_INFO_MESSAGE".equals(intent.getAction())) {
								isResume = true;
								initLoginStatus(true);
							}
						}
					}
				});

	}

	private void initLoginStatus(boolean isflag) {
		if (App.getInstance().getCurrentAccount() != null) {
			// Logged in: the name, avatar and visible logout button show that state.
			Account user = App.getInstance().getCurrentAccount();
			loginText.setText(user.userName);
			// Both Glide caches are skipped, so a new picture stored at the same address is
			// fetched again rather than shown stale.
			Glide.with(getActivity()).load(user.logo)
					.asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.my_default_logo).into(userLogo);
			mLogoutBtn.setVisibility(View.VISIBLE);
			// A missing or empty logo triggers a profile fetch, and getUserInfo redraws the name
			// and logo when it returns.
			if (user.logo == null || TextUtils.isEmpty(user.logo)) {
				getUserInfo(user.id);
			}

		} else {
			loginText.setText(R.string.my_logon_desribe_txt);
			userLogo.setImageResource(getContext().getResources().getColor(R.color.transparent));
			// Logged out: the default logo is shown as the background, and the logout button is
			// hidden.
			userLogo.setBackgroundResource(R.drawable.my_default_logo);
			mLogoutBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断账户是否时初始化与登陆成功后
		Account user = App.getInstance().getCurrentAccount();
		// Redraws only when an account exists but the logout button is still hidden, meaning the
		// page still shows logged out; a page already showing the account is left as is.
		if (user != null && mLogoutBtn.getVisibility() == View.GONE) {
			initLoginStatus(false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops both bus listeners so later events no longer reach this fragment's views.
		if (updateInfoScription != null) {
			updateInfoScription.unsubscribe();
		}
		if (loginSubscription != null) {
			loginSubscription.unsubscribe();
		}
	}

	public void getUserInfo(long uId) {
		// The cast keeps only the low 32 bits of the id, so an id of 4294967301 (2^32 + 5) would
		// be requested as 5.
		UserInfoHelper.getUserInfo(getContext(), (int) uId, new DataRequest.DataCallback<Account>() {
			@Override
			public void onSuccess(boolean isAppend, Account data) {
				// Null data, or a page left meanwhile, leaves the page as is; a failed request is
				// only logged.
				if (data != null && getActivity() != null) {
					loginText.setText(data.userName);
					if (!TextUtils.isEmpty(data.logo)) {
						// Clears any background set earlier, such as the default logo from the
						// logged-out state, so it does not show behind the loaded picture.
						userLogo.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
						Glide.with(getActivity()).load(data.logo).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.my_default_logo).into(userLogo);
					}


				}
			}

			@Override
			public void onFail(ApiException e) {
				e.printStackTrace();

			}
		});
	}
}
