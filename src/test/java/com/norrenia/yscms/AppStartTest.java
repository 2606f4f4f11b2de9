/*
 * Checks that the manifest starts App as the single application object, that its API points at the
 * StandIn rule's host and port, that a crash report written by an uncaught exception is kept while
 * the server is down and sent once it is back, and that the int fields of the nested classes of R
 * equal the identifiers the packaged resources resolve to. Each test gets its own StandIn through
 * the rule.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.util.ExceptionHandler;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public StandIn cms = new StandIn();

	@Test
	public void appStartsFromTheManifestAndItsApiFollowsThePreferences() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
		assertNotNull(App.getInstance().getPlayRecords());

		AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
		assertEquals("127.0.0.1", api.getServerHost());
		assertEquals(cms.server.port(), api.getServerPort());
		// The relative path goes through makeUrl, so the fetch reaches the same host and port
		// asserted above; "301" is the nid the StandIn serves first.
		JSONObject notice = api.httpGetJson(api.makeUrl("services/sevice_yinji_news.json"));
		assertEquals("301", notice.getJSONArray("result").getJSONObject(0).getString("nid"));
	}

	@Test
	public void anUncaughtExceptionIsReportedAtTheNextRegisterAndKeptWhileTheServerIsDown() throws Exception {
		String reportUrl = cms.url("server.php");
		File reports = new File(App.getInstance().getFilesDir(), "crash_reports");
		// join blocks until the work register started has finished, so the directory count that
		// follows is not racing it.
		ExceptionHandler.register(App.getInstance(), reportUrl).join();

		crash("first crash");
		assertEquals(1, reports.list().length);
		cms.server.stop();
		ExceptionHandler.register(App.getInstance(), reportUrl).join();
		// With the server stopped, the sending attempt made by register must leave the single
		// pending report in place.
		assertEquals("kept while the server is down", 1, reports.list().length);

		cms.restart();
		ExceptionHandler.register(App.getInstance(), reportUrl).join();
		// After the restart, register sends the report and deletes its file, so the directory is
		// empty and the server holds one report carrying the crash message.
		assertEquals(0, reports.list().length);
		assertEquals(1, cms.server.reports().size());
		assertTrue(cms.server.reports().get(0).contains("first crash"));
	}

	/**
	 * The exception is thrown on a separate thread so it is uncaught there and reaches the
	 * uncaught-exception handler instead of failing the test; join returns only after that thread
	 * has died.
	 */
	private static void crash(final String message) throws InterruptedException {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException(message);
			}
		});
		t.start();
		t.join();
	}

	/** Every R.java resource that the package holds sits at R.java's id. */
	@Test
	public void committedRIdsMatchThePackagedResources() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int pinned = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// styleable fields hold attribute arrays and indices rather than resource ids, so
			// getIdentifier has nothing to match them against.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getDeclaredFields()) {
				int packaged = res.getIdentifier(f.getName(), type.getSimpleName(), "com.norrenia.yscms");
				// getIdentifier returns 0 when no resource of that name and type is packaged; such
				// fields are skipped rather than failed.
				if (packaged != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), packaged);
					pinned++;
				}
			}
		}
		// Keeps the test from passing when no field matched anything.
		assertTrue(pinned > 0);
	}
}
