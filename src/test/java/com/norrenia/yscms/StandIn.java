package com.norrenia.yscms;

import android.content.ContextWrapper;
import android.preference.PreferenceManager;

import com.norrenia.yscms.business.AppApi;
import com.norrenia.yscms.stubs.CmsServer;

import java.io.File;

import org.junit.rules.ExternalResource;

/**
 * Runs the CMS stand-in on 127.0.0.1 for a test and points the app at it the way the app reads
 * its server: the default preferences pref_url / pref_port, then App.Init.
 */
public class StandIn extends ExternalResource {

	public CmsServer server;

	@Override
	protected void before() throws Exception {
		server = new CmsServer(new File("stubs/cms")).start(0);
		pointAppAt("127.0.0.1", server.port());
	}

	@Override
	protected void after() {
		server.stop();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.port() + "/" + path;
	}

	/** Stops the stand-in and starts a new one with fresh state on the same port. */
	public void restart() throws Exception {
		int port = server.port();
		server.stop();
		server = new CmsServer(new File("stubs/cms")).start(port);
	}

	static void pointAppAt(String host, int port) throws Exception {
		App app = App.getInstance();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_url", host).putString("pref_port", String.valueOf(port)).commit();
		app.Init(new Listener(app));
	}

	static class Listener extends ContextWrapper implements AppApi.OnInitedListener {
		Listener(App app) {
			super(app);
		}

		@Override
		public void onAppApiInited() {
		}
	}
}
