package com.norrenia.yscms.business.json;

import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.AccountApi;
import com.norrenia.yscms.business.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CMS user services: login opens a session whose cookie goes with every later request.
 */
class AccountApiImpl implements AccountApi {

	private final AppApiImpl mApi;
	private volatile Account mAccount;

	AccountApiImpl(AppApiImpl api) {
		mApi = api;
	}

	/** Forgets the login on this device only. */
	@Override
	public void exist() {
		mAccount = null;
		JsonHelper.sSessionCookie = null;
	}

	@Override
	public void login(String username, String password) throws ApiException {
		try {
			JSONObject body = new JSONObject().put("username", username).put("password", password);
			JSONObject reply = post("services/user/login", body);
			JSONObject user = reply.getJSONObject("user");
			JsonHelper.sSessionCookie = reply.getString("session_name") + "=" + reply.getString("sessid");
			Account account = new Account();
			account.id = user.getLong("uid");
			account.userName = user.getString("name");
			account.token = reply.optString("token");
			mAccount = account;
		} catch (JSONException e) {
			throw new ApiException(e.toString(), e);
		}
	}

	@Override
	public void logout() throws ApiException {
		post("services/user/logout", new JSONObject());
		exist();
	}

	@Override
	public void register(String username, String password, String email) throws ApiException {
		try {
			post("services/user/register", new JSONObject().put("name", username).put("pass", password).put("mail", email));
		} catch (JSONException e) {
			throw new ApiException(e.toString(), e);
		}
	}

	@Override
	public void changePassword(String oldPassword, String newPassword) throws ApiException {
		Account account = mAccount;
		if (account == null) {
			throw new ApiException("not logged in");
		}
		try {
			JSONObject body = new JSONObject().put("current_pass", oldPassword).put("pass", newPassword);
			JsonHelper.jsonParse(JsonHelper.httpPut(null, mApi.makeUrl("services/user/" + account.id + ".json"), body));
		} catch (JSONException e) {
			throw new ApiException(e.toString(), e);
		}
	}

	@Override
	public Account getCurrentAccount() {
		return mAccount;
	}

	@Override
	public void setCurrentAccount(Account user) {
		mAccount = user;
	}

	private JSONObject post(String path, JSONObject body) throws ApiException {
		return JsonHelper.jsonParse(JsonHelper.httpPost(null, mApi.makeUrl(path), body));
	}

}
