package com.norrenia.yscms.app.business;

import android.content.Context;

import com.norrenia.yscms.App;
import com.norrenia.yscms.business.Account;

import org.json.JSONObject;

/**
 * A user's profile from the server: name and picture.
 */
public class UserInfoHelper {

    /** Fetches user uid (services/user/{uid}.json); the callback gets it as an Account. */
    public static void getUserInfo(Context context, int uid, DataRequest.DataCallback<Account> callback) {
        String url = App.getInstance().getmSession().makeUrl("services/user/" + uid + ".json");
        new DataRequest<Account>(context) {
            @Override
            public Account jsonToBean(JSONObject json) {
                Account account = new Account();
                account.id = json.optLong("uid");
                account.userName = json.optString("name");
                JSONObject picture = json.optJSONObject("picture");
                account.logo = picture == null ? "" : picture.optString("url");
                return account;
            }
        }.getData(new DataRequest.HttpParamsBuilder().setUrl(url).setToken(App.getInstance().getCurrentToken()).build(), false)
                .setCallback(callback);
    }
}
