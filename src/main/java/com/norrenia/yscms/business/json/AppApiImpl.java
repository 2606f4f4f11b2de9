package com.norrenia.yscms.business.json;

import android.content.Context;

import com.norrenia.yscms.App;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.AccountApi;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.AppApi;
import com.norrenia.yscms.ui.singleRecord;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * AppApi of the CMS server at http://host:port/: URLs, GETs and JSON replies, and the account.
 */
public class AppApiImpl implements AppApi {

	private final Context mContext;
	private String mHost;
	private int mPort;
	private final AccountApiImpl mAccountApi = new AccountApiImpl(this);

	public AppApiImpl(Context context) {
		mContext = context;
	}

	@Override
	public void init(OnInitedListener listener) {
		listener.onAppApiInited();
	}

	@Override
	public void uninit() {
		mAccountApi.exist();
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void setServer(String host, int port) {
		mHost = host;
		mPort = port;
	}

	@Override
	public String getServerHost() {
		return mHost;
	}

	@Override
	public int getServerPort() {
		return mPort;
	}

	@Override
	public AccountApi getAccountApi() {
		return mAccountApi;
	}

	/** The server's root URL, ending with "/". */
	public String getBaseUrl() {
		return "http://" + mHost + ":" + mPort + "/";
	}

	/** The URL of a path relative to the server's root, such as "services/comment". */
	public String makeUrl(String path) {
		return getBaseUrl() + path;
	}

	/** The web page of a node, for sharing. */
	public String getShareUrl(int nid) {
		return makeUrl("node/" + nid);
	}

	/** Whether the logged-in user has already opened the node (it is in the play history). */
	public boolean isRead(int nid) {
		Account user = mAccountApi.getCurrentAccount();
		if (user == null) {
			return false;
		}
		for (singleRecord record : App.getInstance().getPlayRecords().getRecords(String.valueOf(user.id))) {
			if (record.id == nid) {
				return true;
			}
		}
		return false;
	}

	public InputStream httpGet(String url) throws ApiException {
		return JsonHelper.httpGet(url);
	}

	public JSONObject jsonParse(InputStream in) throws ApiException {
		return JsonHelper.jsonParse(in);
	}

	/** The JSON reply of a GET, or null when the request or the parse fails. */
	public JSONObject httpGetJson(String url) {
		try {
			return jsonParse(httpGet(url));
		} catch (ApiException e) {
			e.printStackTrace();
			return null;
		}
	}

}
