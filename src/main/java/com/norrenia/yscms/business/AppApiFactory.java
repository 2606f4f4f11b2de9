/*
 * Creates an AppApiImpl for a context and sets its server host and port before returning it.
 */
package com.norrenia.yscms.business;

import android.content.Context;

import com.norrenia.yscms.business.json.AppApiImpl;

public class AppApiFactory {

	public static AppApi createAppApi(Context context, String serverHost, int port) {
		AppApiImpl api = new AppApiImpl(context);
		api.setServer(serverHost, port);
		return api;
	}

	
}
