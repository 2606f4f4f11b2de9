/*
 * Relays the results of third-party logins. When a listener is registered, each completion or
 * error is forwarded to it at once. With no listener, the result is stored so that a screen
 * attaching later can poll for it. isAvailableCallBack and isError each return their flag and then
 * clear it, so a stored result is reported once. The token, open id and type stay until a later
 * completion overwrites them.
 */
package com.norrenia.yscms.app.business;

import com.norrenia.thirdloginandshare.login.AbsThirdLogin;

public class ThirdLoginCallbackHelper implements AbsThirdLogin.OnThirdLoginListener {

    private static ThirdLoginCallbackHelper instance = new ThirdLoginCallbackHelper();
    private AbsThirdLogin.OnThirdLoginListener listener;
    private boolean isThirdCallBack = false;
    private boolean isError = false;
    private String accessToken;
    private String openId;
    private int thirdType;

    private ThirdLoginCallbackHelper() {

    }

    public static ThirdLoginCallbackHelper getInstance() {
        return instance;
    }

    @Override
    public void onThirdLoginCompelete(String access_token, String openId, int oauthtype) {
        if (listener != null) {
            listener.onThirdLoginCompelete(access_token, openId, oauthtype);
        } else {
            isThirdCallBack = true;
            accessToken = access_token;
            this.openId = openId;
            this.thirdType = oauthtype;
            isError = false;
        }
    }

    @Override
    public void onThirdLoginError(int oauthtype) {
        if (listener != null) {
            listener.onThirdLoginError(oauthtype);
        } else {
            // An error keeps the token, open id and type from any earlier success. Callers should
            // check isError before using them.
            isThirdCallBack = true;
            isError = true;
        }
    }

    public void setOnThirdLoginListener(AbsThirdLogin.OnThirdLoginListener l) {
        listener = l;
    }

    public void removeOnThirdLoginListener() {
        listener = null;
    }

    /**
     * Reading clears the flag, so a second call returns false until another result arrives.
     */
    public boolean isAvailableCallBack() {
        boolean is = isThirdCallBack;
        isThirdCallBack = false;
        return is;
    }

    public boolean isError() {
        boolean is = isError;
        isError = false;
        return is;
    }

    public int getThirdType() {
        return thirdType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
