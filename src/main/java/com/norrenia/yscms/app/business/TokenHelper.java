/*
 * Logs the current account in again to get a fresh token, either blocking in getToken or through a
 * callback in getTokenAsync. Login type 1001 posts the user name and password to the user login
 * service. Any other type posts the provider credentials to the social login service. Both paths
 * copy the reply's token, session name, session id and user into a new Account, which is saved and
 * made current. The async path keeps its listener in a field that the shared response listener
 * reads, so overlapping calls on one instance all report to the last listener set.
 */
package com.norrenia.yscms.app.business;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.core.network.HttpParameters;
import com.norrenia.core.network.HttpUtil;
import com.norrenia.core.network.IHttpResponseListener;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.App;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.app.util.JsonCreater;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenHelper {

    /**
     * Set by each getTokenAsync call and read when the reply arrives.
     */
    private TokenListener tokenListener;

    /**
     * Blocks on the network. Returns null when the account has no login info or the request gives
     * no JSON.
     */
    public String getToken() {
        // A null current account throws a NullPointerException on the next line.
        Account user = App.getInstance().getCurrentAccount();
        String token = null;

        if (user.loginInfo != null) {

            new AccountApi(App.getInstance().getApplicationContext());
            JSONObject json = null;

            // 1001: login with user name and password
            if (user.loginInfo.loginType == 1001) {
                String url = App.getInstance().getmSession().getBaseUrl() + "/services/user/login";
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("username", user.loginInfo.userName);
                    obj.put("password", user.loginInfo.password);
                    // If building or sending the request throws, json stays null and the method
                    // returns null.
                    json = JsonHelper.httpPostJson(url, obj, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String web_url = App.getInstance().getmSession().makeUrl("services/csna/login.json");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("provider", user.loginInfo.provider);
                    obj.put("client_id", user.loginInfo.client_id);
                    obj.put("access_token", user.loginInfo.access_token);
                    obj.put("uid", user.loginInfo.uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json = JsonHelper.httpPostJson(web_url, obj, null);
            }

            if (json != null) {
                Account curAccount = new Account();
                // optString gives "" for a missing key, so a reply without a token yields ""
                // rather than null.
                curAccount.token = json.optString("token");
                curAccount.sessionName = json.optString("session_name");
                curAccount.sessionId = json.optString("sessid");
                JSONObject userjson = json.optJSONObject("user");
                if (userjson != null) {
                    curAccount.id = userjson.optLong("uid");
                    curAccount.userName = userjson.optString("name");
                    // The login info is carried over only when the reply contains a user object.
                    // Otherwise the saved account has no login info, and the next refresh returns
                    // null straight away.
                    curAccount.loginInfo = user.loginInfo;
                }
                AccountApi.saveAccount(curAccount);
                App.getInstance().setCurrentAcount(curAccount);
                token = curAccount.token;
            }
        }
        return token;
    }

    /**
     * The listener is stored before the request is sent, so it is in place when the reply arrives.
     */
    public void getTokenAsync(TokenListener listener) {
        tokenListener = listener;
        Account user = App.getInstance().getCurrentAccount();

        if (user.loginInfo != null) {

            new AccountApi(App.getInstance().getApplicationContext());

            // 1001: login with user name and password
            if (user.loginInfo.loginType == 1001) {
                String url = App.getInstance().getmSession().getBaseUrl() + "/services/user/login";
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("username", user.loginInfo.userName);
                    obj.put("password", user.loginInfo.password);
                    // If building or sending this request throws, the exception is dropped and no
                    // callback is made.
                    HttpUtil.doPost(url, new HttpParameters(obj), null, asyncResponseListener);
                } catch (Exception e) {

                }
            } else {
                String web_url = App.getInstance().getmSession().makeUrl("services/csna/login.json");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("provider", user.loginInfo.provider);
                    obj.put("client_id", user.loginInfo.client_id);
                    obj.put("access_token", user.loginInfo.access_token);
                    obj.put("uid", user.loginInfo.uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtil.doPost(web_url, new HttpParameters(obj), null, asyncResponseListener);
            }

        } else {
            // With no login info, the callback runs at once with null, and no request is sent.
            if (tokenListener != null) {
                tokenListener.tokenCallback(null);
            }
        }
    }

    /**
     * Shared by both login branches. Each outcome, whether success, a parse failure or a network
     * error, ends in exactly one tokenCallback when a listener is set.
     */
    private IHttpResponseListener asyncResponseListener = new IHttpResponseListener() {
        @Override
        public void onComplete(Object tag, String response) {
            try {
                JSONObject json = JsonCreater.jsonParseString(response);
                if (json != null) {
                    Account curAccount = new Account();
                    curAccount.token = json.optString("token");
                    curAccount.sessionName = json.optString("session_name");
                    curAccount.sessionId = json.optString("sessid");
                    JSONObject userjson = json.optJSONObject("user");
                    if (userjson != null) {
                        curAccount.id = userjson.optLong("uid");
                        curAccount.userName = userjson.optString("name");
                        // The login info is read from whichever account is current when the reply
                        // arrives, not from when the request was sent.
                        curAccount.loginInfo = App.getInstance().getCurrentAccount().loginInfo;
                    }
                    AccountApi.saveAccount(curAccount);
                    App.getInstance().setCurrentAcount(curAccount);
                    if (tokenListener != null) {
                        tokenListener.tokenCallback(curAccount.token);
                    }
                } else {
                    if (tokenListener != null) {
                        tokenListener.tokenCallback(null);
                    }
                }
            } catch (ApiException e) {
                e.printStackTrace();
                if (tokenListener != null) {
                    tokenListener.tokenCallback(null);
                }
            }
        }

        @Override
        public void onError(Object tag, ApiException e) {
            if (tokenListener != null) {
                tokenListener.tokenCallback(null);
            }
        }
    };

    /**
     * Receives the new token, or null when no login info exists, the reply cannot be parsed or the
     * request fails.
     */
    public interface TokenListener {
        void tokenCallback(String token);
    }
}
