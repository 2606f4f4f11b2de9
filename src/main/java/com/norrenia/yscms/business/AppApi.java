/*
 * Entry point to the server API: start, stop, server address, context, and access to the account
 * operations.
 */
package com.norrenia.yscms.business;

import android.content.Context;

public interface AppApi {

	public interface OnInitedListener {
		void onAppApiInited();
	}
	
	void init(OnInitedListener listener);
	
	void uninit();
	
	Context getContext();

	void setServer(String host, int port);
	
	String getServerHost();
	
	int getServerPort();

	AccountApi getAccountApi();

}
