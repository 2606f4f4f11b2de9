/*
 * Handles the account lifecycle against the server: password and third-party login, logout,
 * password change and registration. Each request sends a JSON body through a DataRequest, and the
 * parsed result reaches the caller's DataCallback. Login stores the request's LoginParams and the
 * caller's callback in fields. The shared loginRequestData then parses the reply into an Account,
 * writes it to the account file and makes it current in App, and loginCallback forwards it. The
 * static save, load and clear helpers keep that file in step with App's current account so a later
 * start can reuse the stored login.
 */
package com.norrenia.yscms.app.business;

import android.content.Context;
import android.text.TextUtils;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.file.FileUtil;
import com.norrenia.thirdloginandshare.login.AbsThirdLogin;
import com.norrenia.yscms.App;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.app.model.LoginParams;
import com.norrenia.yscms.app.util.JsonCreater;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
    /**
     * File and directory names under which saveAccount writes the logged-in Account and the other
     * two static helpers read or delete it; changing either leaves an earlier saved account
     * unreachable.
     */
    public final static String ACCOUNT_FILE_NAME = "account_info_txt";
    public final static String ACCOUNT_DIR = "honghelogindata";
    /**
     * Set by login or thirdLogin just before the request is sent and read when the reply is
     * parsed. A second login started before the first reply arrives replaces both this and
     * callback, so the first reply is parsed and reported with the second call's values.
     */
    private LoginParams loginParams;
    private DataRequest.DataCallback callback;

    public AccountApi(Context context) {
        mContext = context;
    }

    // 将登陆参数保存,用于免登陆
    public static void saveAccount(Account account) {
        FileUtil.saveFileByAccountId(App.getInstance().getApplicationContext(), ACCOUNT_FILE_NAME, ACCOUNT_DIR, account);
    }

    // 从持久化的文件里面获取登陆信息
    public static Account getAccountFromCache() {
        return (Account) FileUtil.getFileByAccountId(App.getInstance().getApplicationContext(), ACCOUNT_FILE_NAME, ACCOUNT_DIR);
    }

    /**
     * Maps a provider name to the numeric type passed to AbsThirdLogin: "qq" gives 2, "weibo"
     * gives 1, and anything else, null included, gives 11.
     */
    public int getThirdTypeId(String provider) {
        return "qq".equals(provider) ? 2 :
                "weibo".equals(provider) ? 1 : 11;
    }

    // 从持久化的文件里面删除登陆信息
    public static void clearAccountFromCache() {
        FileUtil.delFileByAccontId(App.getInstance().getApplicationContext(), ACCOUNT_FILE_NAME, ACCOUNT_DIR);
    }

    /**
     * Shared parser for both login paths. jsonToBean expects token, session_name, sessid and a
     * user object with uid and name, and copies them with the stored loginParams into a new
     * Account. For third-party logins (type 1002) it adds the logo from AbsThirdLogin's stored
     * info when a map comes back. It then saves the account to the file and makes it current
     * before returning it.
     */
    private DataRequest<Account> loginRequestData = new DataRequest<Account>(App.getInstance().getApplicationContext()) {
        @Override
        public Account jsonToBean(JSONObject json) {
            Account curAccount = new Account();
            curAccount.token = json.optString("token");
            curAccount.sessionName = json.optString("session_name");
            curAccount.sessionId = json.optString("sessid");
            JSONObject user = json.optJSONObject("user");
            curAccount.id = user.optLong("uid");
            curAccount.userName = user.optString("name");
            curAccount.loginInfo = loginParams;
            if (loginParams.loginType == 1002) {  // 第三方登录才回去
                HashMap<String, String> map = AbsThirdLogin.getThirdPartyInfo(context, loginParams.uid, getThirdTypeId(loginParams.provider));
                if (map != null)
                    curAccount.logo = map.get("thirdLogo");
            }
            saveAccount(curAccount); // 公一些重要信息进行持久化保存
            setCurrentAccount(curAccount);
            return curAccount;
        }

    };

    /**
     * Wraps the caller's callback: on success it sets the account as current again and forwards
     * it, and on failure it only forwards the error. With a null caller callback both cases end
     * here.
     */
    private DataRequest.DataCallback<Account> loginCallback = new DataRequest.DataCallback<Account>() {

        @Override
        public void onSuccess(boolean isAppend, Account data) {
            App.getInstance().setCurrentAcount(data);
            if (callback != null) callback.onSuccess(isAppend, data);
        }

        @Override
        public void onFail(ApiException e) {
            if (callback != null) callback.onFail(e);
        }
    };

    /**
     * Third-party login: provider, client id, access token and uid go in the JSON body to the csna
     * login service. A JSONException while building the body is only printed, so the request is
     * still sent with whatever fields were added.
     */
    public void thirdLogin(String provider, String clientId, String accessToken,
                           String uid, DataRequest.DataCallback callback) {
        this.callback = callback;
        this.loginParams = createLoginParams(provider, clientId, accessToken, uid);

        String web_url = App.getInstance().getmSession().makeUrl("services/csna/login.json");
        JSONObject obj = new JSONObject();
        try {
            obj.put("provider", provider);
            obj.put("client_id", clientId);
            obj.put("access_token", accessToken);
            obj.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataRequest.HttpParams httpParams = new DataRequest.HttpParamsBuilder()
                .setUrl(web_url)
                .setJsonParams(obj)
                .build();
        loginRequestData.getData(httpParams, false).setCallback(loginCallback);
    }

    /**
     * Password login to the user login service, sent with no token. Any exception raised while
     * building or starting the request is turned into an ApiException for the caller; server
     * failures arrive later through the callback instead.
     */
    public void login(String username, String password, DataRequest.DataCallback callback) throws ApiException {
        this.callback = callback;
        this.loginParams = createLoginParams(username, password);
        String loginUrl = App.getInstance().getmSession().getBaseUrl() + "/services/user/login";
        try {
            JSONObject obj = new JSONObject();
            obj.put("username", username);
            obj.put("password", password);
            DataRequest.HttpParams params = new DataRequest.HttpParamsBuilder()
                    .setUrl(loginUrl)
                    .setJsonParams(obj)
                    .setToken(null)
                    .build();

            loginRequestData.getData(params, false).setCallback(loginCallback);

        } catch (Exception e) {
            throw ApiException.error("登录失败");
        }

    }


    /**
     * Type 1001 marks a username and password login; jsonToBean looks up a third-party logo only
     * for type 1002.
     */
    private LoginParams createLoginParams(String username, String password) {
        LoginParams params = new LoginParams();
        params.loginType = 1001;
        params.userName = username;
        params.password = password;
        return params;
    }


    private LoginParams createLoginParams(String provider, String clientId, String accessToken,
                                          String uid) {
        LoginParams params = new LoginParams();
        params.loginType = 1002;
        params.provider = provider;
        params.client_id = clientId;
        params.access_token = accessToken;
        params.uid = uid;
        return params;
    }

    private Context mContext;

    // 主动登出当前的登录用户
    public void logout(final DataRequest.DataCallback logoutCallback) throws ApiException {
        String url = App.getInstance().getBaseUrl() + "/user/loginout";
        try {
            JSONObject obj = JsonCreater.StringArraryToJson("username", getCurrentAccount().userName);
            new DataRequest<Boolean>(mContext) {
                @Override
                public Boolean jsonToBean(JSONObject json) {
                    // Any non-null reply counts as success; the body's content is not inspected.
                    return json != null && !TextUtils.isEmpty(json.toString()) ? true : false;
                }
            }.getData(new DataRequest.HttpParamsBuilder().setUrl(url).
                            setJsonParams(obj).setToken(App.getInstance().getCurrentToken()).build(), false)
                    .setCallback(new DataRequest.DataCallback<Boolean>() {
                        @Override
                        public void onSuccess(boolean isAppend, Boolean data) {
                            clearAccountFromCache();
                            App.getInstance().setCurrentAcount(null);
                            if (logoutCallback != null) logoutCallback.onSuccess(isAppend, data);
                        }

                        @Override
                        public void onFail(ApiException e) {
                            if (logoutCallback != null) logoutCallback.onFail(e);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改密码
     *
     * @param oldPassword
     * @param newPassword
     * @param callback
     * @throws ApiException
     */
    public void changePassword(String oldPassword, String newPassword,
                               DataRequest.DataCallback callback) throws ApiException {
        // Requires a logged-in user, whose name is also passed into the URL; without one it throws
        // before anything is sent.
        if (null == App.getInstance().getCurrentAccount())
            throw new ApiException("no login");

        String url = App.getInstance().getmSession().makeUrl("UpdatePassword.ashx", "user", App.getInstance().getCurrentAccount().userName);
        JSONObject obj = new JSONObject();
        try {
            obj.put("oldpasswd", oldPassword);
            obj.put("newpasswd", newPassword);
        } catch (JSONException e) {
            throw ApiException.error(e.getMessage());
        }
        DataRequest.HttpParams httpParams = new DataRequest.HttpParamsBuilder().setUrl(url).setJsonParams(obj)
                .setToken(App.getInstance().getCurrentToken()).build();
        new DataRequest<Boolean>(mContext) {
            @Override
            public Boolean jsonToBean(JSONObject json) {
                // A reply without isOK yields false, as optBoolean defaults to false.
                return json.optBoolean("isOK");
            }
        }.getData(httpParams, false).setCallback(callback);
    }

    /**
     * 注册
     *
     * @param username
     * @param email
     * @param password
     * @param callback
     * @throws ApiException
     */
    public void register(final String username, String email, String password,
                         DataRequest.DataCallback callback) throws ApiException {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", username);
            obj.put("mail", email);
            obj.put("pass", password);
            // The password is sent twice, as pass and pass2, so the confirmation always matches.
            obj.put("pass2", password);
        } catch (JSONException e) {
            e.printStackTrace();
            throw ApiException.error(e.getMessage());
        }
        String url = App.getInstance().getBaseUrl() + "/services/user/register";
        DataRequest.HttpParams httpParams = new DataRequest.HttpParamsBuilder()
                .setUrl(url).setJsonParams(obj).build();

        // The returned Account holds only the username and the server's uid, which is 0 when
        // absent. It is neither saved to the file nor made current, so the user is still logged
        // out after registering.
        new DataRequest<Account>(mContext) {
            @Override
            public Account jsonToBean(JSONObject json) {
                Account account = new Account();
                account.userName = username;
                account.id = json.optLong("uid");
                return account;
            }
        }.getData(httpParams, false).setCallback(callback);
    }

    /**
     * Local logout: clears the current account and the account file without contacting the server.
     */
    public void exist() {
        App.getInstance().setCurrentAcount(null);
        clearAccountFromCache();
    }


    public Account getCurrentAccount() {
        return App.getInstance().getCurrentAccount();
    }

    public void setCurrentAccount(Account account) {
        App.getInstance().setCurrentAcount(account);
    }
}
