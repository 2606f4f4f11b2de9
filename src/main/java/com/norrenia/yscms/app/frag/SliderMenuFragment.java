/*
 * Shows the side drawer menu: the account's name and avatar at the top, and a set of entries that
 * open web pages, the about screen, or the settings or login screen. When the view is created, the
 * fragment fills the header from the current account and asks the server for that user's profile
 * picture. The reply reaches the view through the handler as a GET_USERIMG message. Two event-bus
 * subscriptions redraw the header after a login or a user-info update, and they are released in
 * onDestroy. Every click first plays a short animation, and the chosen action runs only when that
 * animation ends.
 */
package com.norrenia.yscms.app.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.rx.RxBus;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.app.act.AboutActivity;
import com.norrenia.yscms.ui.LoginActivity;
import com.norrenia.yscms.ui.NavigationActivitiy;
import com.norrenia.yscms.ui.SettingActivity;
import com.norrenia.yscms.app.act.SliderMenuActivity;
import com.norrenia.yscms.app.business.DataRequest;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.app.util.CircleButton;
import com.norrenia.yscms.ui.Util;
import com.norrenia.yscms.util.UtilHelp;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SliderMenuFragment extends Fragment implements View.OnClickListener {

    private LinearLayout lifeServiceLayout;
    private LinearLayout onlineStudyLayout;
    private LinearLayout areaWindowsLayout;
    private LinearLayout electicAffxieLayout;
    private LinearLayout disclureLayout;
    private LinearLayout aboutLayout;
    private LinearLayout onMzMeassageLayout;
    private LinearLayout onShopLayout;
    ImageButton  mBackBtn;

    private CircleButton mUserImage;
    private TextView mPeronname;
    private ImageView mSettingBtn;
    private TextView  mSettingTx;

    LinearLayout mBottomExistlay;
    NavigationActivitiy activity;
    boolean bLogon = false;
    /**
     * Used only as the message code that getUserInfo sends and the handler's switch matches.
     */
    private static final int GET_USERIMG = 49;
    private Subscription loginSubscription;
    private Subscription updateInfoScription;

    private long mUid;

    /**
     * The handler is bound to the looper of the thread that constructs the fragment. Whatever
     * thread jsonToBean runs on, the avatar image is therefore loaded on that looper's thread.
     */
    private Handler myHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_USERIMG:
                    // This is set as soon as a reply with a picture object arrives, even when its
                    // url turns out empty.
                    bLogon = true;
                    // The obj is the string from jsonToBean, so toString is safe here. If the
                    // picture object has no url, optString gives "", and the check below skips
                    // loading the image.
                    String imgpth = msg.obj.toString().trim();
                    if (imgpth != null && !TextUtils.isEmpty(imgpth))
                        UtilHelp.LoadImageFormUrl(mUserImage, imgpth, null);
                    break;
            }
            return false;
        }
    });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.slider_menu_app, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        areaWindowsLayout = (LinearLayout) view.findViewById(R.id.slidrer_culture_layout);
        lifeServiceLayout = (LinearLayout) view.findViewById(R.id.zhiyuan_service_layout);
        electicAffxieLayout = (LinearLayout) view.findViewById(R.id.online_stu_layout);
        disclureLayout = (LinearLayout) view.findViewById(R.id.slidrer_share_layout);
        aboutLayout = (LinearLayout) view.findViewById(R.id.slidrer_abount_layout);
        onlineStudyLayout = (LinearLayout) view.findViewById(R.id.slidrer_online_layout);
        onMzMeassageLayout = (LinearLayout) view.findViewById(R.id.slidrer_mesage_layout);
        // Every clickable view shares this fragment as its listener, and onClick tells them apart
        // by comparing references against these fields.
        onMzMeassageLayout.setOnClickListener(this);
        onShopLayout = (LinearLayout) view.findViewById(R.id.slidrer_shop_layout);
        onShopLayout.setOnClickListener(this);

        onlineStudyLayout.setOnClickListener(this);
        areaWindowsLayout.setOnClickListener(this);
        lifeServiceLayout.setOnClickListener(this);
        electicAffxieLayout.setOnClickListener(this);
        disclureLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        mBackBtn = (ImageButton) view.findViewById(R.id.slider_fg_back);
        mBackBtn.setOnClickListener(this);
        mUserImage = (CircleButton) view.findViewById(R.id.slider_person_img);
        mUserImage.setOnClickListener(this);
        mPeronname = (TextView) view.findViewById(R.id.slider_person_name);

        // The header is first drawn from the cached account, including its logo. getUserInfo then
        // fetches the server's picture, which may replace that logo when it arrives.
        Account user = App.getInstance().getCurrentAccount();

        if (user != null) {
            mPeronname.setText(user.userName);
            mUid = user.id;
            String logoImg = user.logo;
            if (logoImg != null && !TextUtils.isEmpty(logoImg)) {
                UtilHelp.LoadImageFormUrl(mUserImage, logoImg, null);
            }
            // The fetch is only made for a logged-in account. With no account, the header keeps
            // its layout defaults until a login event arrives.
            getUserInfo(mUid);

        }

        // This subscribes after the views are bound, because the callbacks call initLoginStatus,
        // which touches mPeronname and mUserImage.
        initRegister();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a NavigationActivitiy host is kept. Under any other host, activity stays null and the
        // back button does nothing.
        if (context instanceof NavigationActivitiy) {
            activity = (NavigationActivitiy) context;
        }
    }


    /**
     * Both subscriptions receive every Intent posted on the bus and react only to their own action
     * string. They are released in onDestroy, or when a view made again for the same fragment
     * subscribes again.
     */
    private void initRegister() {
        // Any earlier subscriptions are dropped first. Without this, a recreated view would add a
        // second pair, and each event would redraw the header twice.
        if (updateInfoScription != null) {
            updateInfoScription.unsubscribe();
        }
        if (loginSubscription != null)
            loginSubscription.unsubscribe();
        loginSubscription = RxBus.getInstance().toObserverable(Intent.class).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                // The action is compared from the constant side, so an intent with a null action
                // simply fails the match.
                if (ColumnTYPE.ACTION_LOGIN_OK.equals(intent.getAction())) {
                    initLoginStatus();
                }
            }
        });

        // This listener and the login one both end in initLoginStatus, so a login and a profile
        // update produce the same header refresh.
        updateInfoScription = RxBus.getInstance().toObserverable(Intent.class).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                if (intent != null) {
                    if ("com.norrenia.yingshancms.app.model.ActionMessage_UPDATE_USER_INFO_MESSAGE".equals(intent.getAction())) {
                        initLoginStatus();
                    }
                }
            }
        });
    }


    /**
     * The account is read fresh from App on each call, so the header follows the current state,
     * not what onViewCreated saw. It needs an attached context, since both branches call
     * getContext.
     */
    public void initLoginStatus() {
        if (App.getInstance().getCurrentAccount() != null) { // 用户已经登录
            mPeronname.setVisibility(View.VISIBLE);
            mPeronname.setText(App.getInstance().getCurrentAccount().userName);
            // An account with an empty logo keeps the current image and background, and only the
            // name is updated.
            if (!TextUtils.isEmpty(App.getInstance().getCurrentAccount().logo)) {
                Util.LoadThumebImage(mUserImage, App.getInstance().getCurrentAccount().logo, null);
                mUserImage.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            }
        } else {
            // Logged out, the name is hidden and the background is replaced with the no-login
            // drawable.
            mPeronname.setVisibility(View.GONE);
            mUserImage.setImageResource(getContext().getResources().getColor(R.color.transparent));
            mUserImage.setBackgroundResource(R.drawable.def_no_login);// 没有登录

        }
    }

    public void getUserInfo(long uid) {
        // The user id goes into a relative path that the session turns into a full URL, for
        // example uid 42 gives "services/user/42.json".
        String url = App.getInstance().getmSession().makeUrl("services/user/" + uid + ".json");
        new DataRequest<String>(getActivity()) {
            @Override
            public String jsonToBean(JSONObject json) {
                String imgPath = "";
                // Only the picture object's url field is read, and the rest of the profile JSON is
                // ignored.
                JSONObject obj = json.optJSONObject("picture");
                if (obj != null) {
                    imgPath = obj.optString("url");
                    // No message is sent when the response has no picture object, so the avatar
                    // stays as it was.
                    Message msg = myHander.obtainMessage(GET_USERIMG);
                    msg.obj = imgPath;
                    myHander.sendMessage(msg);
                }
                return imgPath;
            }
        }.getData(new DataRequest.HttpParamsBuilder().setUrl(url).setToken(App.getInstance().getCurrentToken()).build(), false)
                .setCallback(new DataRequest.DataCallback() {

                    // Both callbacks are empty. The only effect of the request is the message
                    // posted from jsonToBean, and a failed request leaves the header unchanged.
                    @Override
                    public void onSuccess(boolean isAppend, Object data) {

                    }

                    @Override
                    public void onFail(ApiException e) {

                    }

                }
                );
    }

    @Override
    public void onDestroy() {
        // Both subscriptions end here, whether or not initRegister ever ran. The null checks cover
        // a fragment whose view was never created.
        super.onDestroy();
        if (updateInfoScription != null) {
            updateInfoScription.unsubscribe();
        }
        if (loginSubscription != null)
            loginSubscription.unsubscribe();
    }

    @Override
    public void onClick(final View v) {
        // The animation is loaded anew on each click and plays on the clicked view. The navigation
        // waits for onAnimationEnd, so the press effect is visible before the screen changes.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_click);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // One Intent is built per click. Each branch sets only what its target needs.
                Intent intent = new Intent();
                // Each web entry opens SliderMenuActivity with three extras: the page title, the
                // page URL, and the class name of the fragment to show. Here that fragment is
                // always CommWebFragment.
                if (v == areaWindowsLayout) {
                    intent.setClass(getActivity(), SliderMenuActivity.class);
                    intent.putExtra("fragment_title", "蒙自网");
                    intent.putExtra("fragment_url", "http://www.portal.example");
                    intent.putExtra("fragment_name", CommWebFragment.class.getName());
                    startActivity(intent);
                } else if (v == onMzMeassageLayout) {
                    intent.setClass(getActivity(), SliderMenuActivity.class);
                    intent.putExtra("fragment_title", "蒙自报");
                    // This page's host comes from the "pref_url" shared preference, falling back
                    // to a fixed default. The port and path are then appended to that host.
                    intent.putExtra("fragment_url", "http://" + android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_url", "203.0.113.10") + ":9999/epaper/mzb/html/2017/04/28/1/default.htm");
                    intent.putExtra("fragment_name", CommWebFragment.class.getName());
                    startActivity(intent);
                } else if (v == lifeServiceLayout) {
                    intent.setClass(getActivity(), SliderMenuActivity.class);
                    intent.putExtra("fragment_title", "魅力蒙自微博");
                    intent.putExtra("fragment_url", "http://weibo.com/exampleaccount?from=myfollow_all");
                    intent.putExtra("fragment_name", CommWebFragment.class.getName());
                    startActivity(intent);

                } else if (v == electicAffxieLayout) {
                    // This entry opens no screen and only shows a message dialog.
                    UtilHelp.showMessageDialog(getContext(), "建设中,敬请期待");
                } else if (v == onlineStudyLayout) {
                    intent.setClass(getActivity(), SliderMenuActivity.class);
                    intent.putExtra("fragment_title", "在线学习");
                    intent.putExtra("fragment_url", "http://www.study.example/");
                    intent.putExtra("fragment_name", CommWebFragment.class.getName());
                    startActivity(intent);
                } else if (v == onShopLayout) {
                    intent.setClass(getActivity(), SliderMenuActivity.class);
                    intent.putExtra("fragment_title", "商城");
                    intent.putExtra("fragment_url", "http://shop.example/app/index.php?i=15&c=entry&p=designer&pageid=70&m=sz_yi&do=plugin&from=singlemessage&wxref=mp.weixin.qq.com#/wechat_redirect");
                    intent.putExtra("fragment_name", CommWebFragment.class.getName());
                    startActivity(intent);
                } else if (v == disclureLayout) {
                    intent.setClass(getActivity(), SliderMenuActivity.class);
                    intent.putExtra("fragment_title", "文明时评");
                    intent.putExtra("fragment_url", "http://civility.example/zhutishijianhuodong");
                    intent.putExtra("fragment_name", CommWebFragment.class.getName());
                    startActivity(intent);
                } else if (v == aboutLayout) {
                    // The about screen gets no extras.
                    intent.setClass(getActivity(), AboutActivity.class);
                    startActivity(intent);

                } else if (v == mUserImage) {// 跳转到设置页面或者登录页面

                    // Whether the avatar opens the settings or the login screen depends on the
                    // account at the moment the animation ends, not at the moment of the click.
                    if (App.getInstance().getCurrentAccount() != null)
                        intent.setClass(getActivity(), SettingActivity.class);
                    else
                        intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else if (v == mBackBtn) {
                    // activity is null unless the host is a NavigationActivitiy, as set in
                    // onAttach. Otherwise the back button does nothing. Otherwise it closes the
                    // host's open drawers, which hides this menu.
                    if (activity != null) {
                        activity.mDrawerLayout.closeDrawers();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The click handling above runs only when this animation ends. A view whose animation is
        // cancelled before it finishes may never act on the click.
        v.startAnimation(animation);
    }

}
