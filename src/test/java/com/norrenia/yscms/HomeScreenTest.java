/*
 * Covers the splash screen, the home screen and the content cache behind it. start() builds
 * NavigationActivitiy, waits for the menu grid to fill, then measures and lays it out so the tiles
 * exist as child views; titles() reads the tile titles through the adapter. The tests check the
 * menu order against COLUMNS, the slides, notice and update offer, the cache's notifications,
 * behaviour with the server stopped or the cache off, the header icons and the drawer. NATIVE
 * graphics mode is set for the Ui.png screenshots, and the descendant-notification shadow lets
 * cache writes reach observers of an entry's URI.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.MatrixCursor;
import android.os.Looper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenia.yscms.app.act.WelcomeAct;
import com.norrenia.yscms.business.Node;
import com.norrenia.yscms.business.NodeLoaderCb;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.ui.ColumnsActivity;
import com.norrenia.yscms.ui.MipcaActivityCapture;
import com.norrenia.yscms.ui.NavigationActivitiy;
import com.norrenia.yscms.ui.OrCodeDialog;
import com.norrenia.yscms.ui.SettingActivity;
import com.norrenia.yscms.ui.SubSettingActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AndroidContentNotifications.class)
public class HomeScreenTest {

	/**
	 * Expected tile order; ColumnHostTest.open looks tiles up by these titles.
	 */
	static final String[] COLUMNS = {"新闻", "要闻", "直播", "视频", "爆料", "便民中心", "招聘求职"};

	@Rule
	public StandIn cms = new StandIn();

	@Test
	public void splashShowsTheServersCoverThenOpensTheHomeScreen() throws Exception {
		final WelcomeAct splash = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		final ImageView cover = (ImageView) splash.findViewById(R.id.showAd_back);
		Ui.waitFor("cover", () -> cover.getDrawable() != null);
		// requests() holds request lines such as "GET /services/app_ad_cover.json", so this proves
		// the cover came from the server.
		assertTrue(cms.server.requests().contains("GET /services/app_ad_cover.json"));
		Ui.png(splash, "target/screens/splash.png");

		// 2000 ms of looper time is enough for the splash's delayed switch to the home screen to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(NavigationActivitiy.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeShowsTheMenuInItsOrderWithSlidesNoticeAndUpdateOffer() throws Exception {
		NavigationActivitiy home = start();
		assertEquals(java.util.Arrays.asList(COLUMNS), titles(home));
		assertEquals("今晚20时起城区部分路段临时交通管制，请绕行。",
				((TextView) home.findViewById(R.id.NoticeContent)).getText().toString());
		Ui.waitFor("slides", () -> ((TextView) home.findViewById(R.id.commandTitle)).length() > 0);
		assertEquals("我县新建成三所乡村幼儿园 春季学期投入使用", ((TextView) home.findViewById(R.id.commandTitle)).getText().toString());
		Ui.waitFor("update offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Ui.png(home, "target/screens/home.png");
	}

	@Test
	public void slidesThatTheServerEmptiesLeaveAnEmptyPager() throws Exception {
		final NavigationActivitiy home = start();
		Ui.waitFor("slides", () -> ((TextView) home.findViewById(R.id.commandTitle)).length() > 0);
		AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
		// Uri.encode turns the path's slashes into %2F, the same key form the cache test below
		// stores under "url".
		home.saveDb(Uri.encode("services/service_main_slideshow.json"), "{\"result\":[]}");
		home.saveDb(Uri.encode("services/menu/menu-app.json"), api.httpGetJson(api.makeUrl("services/menu/menu-app.json")).toString());
		// The slide pager is the first child of impnews_page_group; it must drop to zero pages
		// once the empty result reaches it.
		final ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.impnews_page_group)).getChildAt(0);
		Ui.waitFor("no slides", () -> pager.getAdapter().getCount() == 0);
		Ui.png(home, "target/screens/home-no-slides.png");
	}

	@Test
	public void theCacheUpdatesTheEntryItsInsertNamesAndTellsItsObservers() throws Exception {
		ContentResolver resolver = App.getInstance().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("url", Uri.encode("services/menu/menu-app.json"));
		values.put("list", "{}");
		// insert returns the new entry's URI; the observer watches exactly that URI, with
		// notifyForDescendents false.
		Uri entry = resolver.insert(Node.NodeList.CONTENT_URI, values);
		// A one-element array lets the anonymous observer set a flag that the test can read.
		final boolean[] told = {false};
		// With a null Handler, dispatchChange calls onChange on the notifying thread, so the flag
		// is already set when update returns.
		resolver.registerContentObserver(entry, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean self) {
				told[0] = true;
			}
		});
		ContentValues list = new ContentValues();
		list.put("list", "{\"tree\":{}}");
		// update and delete both report a count of 1, so the insert's URI names exactly one row.
		assertEquals(1, resolver.update(entry, list, null, null));
		assertTrue(told[0]);
		assertEquals(1, resolver.delete(entry, null, null));
	}

	@Test
	public void aCacheLoadThatEndsAfterItsListenerWasCollectedIsDropped() throws Exception {
		// The null is cast to dbCallback2 to pick that constructor; the test passes if
		// onLoadFinished handles a one-row cursor without throwing while no callback is there.
		NodeLoaderCb load = new NodeLoaderCb(App.getInstance(), (NodeLoaderCb.dbCallback2) null);
		MatrixCursor rows = new MatrixCursor(new String[] {"url", "list", "modified"});
		rows.addRow(new Object[] {Uri.encode("services/menu/menu-app.json"), "{}", 0L});
		load.onLoadFinished(null, rows);
	}

	@Test
	public void withTheServerDownTheCachedMenuIsShown() throws Exception {
		start();
		// The first start fills the cache; with the server stopped, the second start must rebuild
		// the same menu from it.
		cms.server.stop();
		assertEquals(java.util.Arrays.asList(COLUMNS), titles(start()));
	}

	@Test
	public void withoutTheCacheTheMenuComesFromTheServer() throws Exception {
		// commit writes synchronously, so the preference is off before the app is pointed at the
		// server again and the home screen starts.
		PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("pref_usedb", false).commit();
		StandIn.pointAppAt("127.0.0.1", cms.server.port());
		NavigationActivitiy home = start();
		assertEquals(java.util.Arrays.asList(COLUMNS), titles(home));
		Ui.waitFor("slides", () -> ((TextView) home.findViewById(R.id.commandTitle)).length() > 0);
	}

	@Test
	public void aTappedColumnOpensItsColumnAndBackTwiceExits() throws Exception {
		NavigationActivitiy home = start();
		GridView grid = (GridView) home.findViewById(R.id.itemGridView);
		grid.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent column = shadowOf(home).getNextStartedActivity();
		assertEquals(ColumnsActivity.class.getName(), column.getComponent().getClassName());
		// The intent's index equals the tapped tile's position, 2.
		assertEquals(2, column.getIntExtra("index", -1));

		// The first back press leaves the home screen open; only the second finishes it.
		pressBack(home);
		assertTrue(!home.isFinishing());
		pressBack(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void theHeaderIconsOpenSettingsThePersonalMenuTheAppsCodeAndTheScanner() throws Exception {
		NavigationActivitiy home = start();
		home.findViewById(R.id.settingImageView).performClick();
		assertEquals(SubSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.user_Portarit).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.orcodeImageView).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof OrCodeDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		home.findViewById(R.id.scanImageView).performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		// The fake surface holder never creates a surface itself, so each registered callback is
		// given surfaceCreated, which makes the scanner open camera 0 without raising a toast.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDrawerShowsTheSideMenuWithTheUserAndShrinksTheHomeScreenAsItOpens() throws Exception {
		VideoOnDemandTest.login();
		NavigationActivitiy home = start();
		// The drawer is laid out at 480×800 and opened without animation, so it is fully open at
		// once; idle runs the posted callbacks that scale the content child to 0.8.
		home.mDrawerLayout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		home.mDrawerLayout.layout(0, 0, 480, 800);
		home.mDrawerLayout.openDrawer(Gravity.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.8f, home.mDrawerLayout.getChildAt(0).getScaleX(), 0.01f);
		View menu = home.findViewById(R.id.id_left_menu);
		assertEquals("zhangsan", ((TextView) menu.findViewById(R.id.slider_person_name)).getText().toString());
		assertNotNull(menu.findViewById(R.id.slidrer_myfavorty_layout));
		Ui.png(home, "target/screens/home-drawer.png");
	}

	static void pressBack(NavigationActivitiy home) {
		// A DOWN followed by an UP makes one full back press.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static NavigationActivitiy start() throws Exception {
		ActivityController<NavigationActivitiy> c = Robolectric.buildActivity(NavigationActivitiy.class).setup();
		final NavigationActivitiy home = c.get();
		Ui.waitFor("menu", () -> ((GridView) home.findViewById(R.id.itemGridView)).getCount() > 0);
		GridView grid = (GridView) home.findViewById(R.id.itemGridView);
		// The raw ints are used as measure specs: their mode bits are 0, i.e. UNSPECIFIED with
		// sizes 1080 and 1920, which still lets the grid create its tiles.
		grid.measure(1080, 1920);
		grid.layout(0, 0, 1080, 1920);
		return home;
	}

	static List<String> titles(NavigationActivitiy home) {
		GridView grid = (GridView) home.findViewById(R.id.itemGridView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new row for each index, so titles are read
			// even for tiles that are not on screen.
			TextView t = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemTextView);
			titles.add(t.getText().toString());
		}
		return titles;
	}
}
