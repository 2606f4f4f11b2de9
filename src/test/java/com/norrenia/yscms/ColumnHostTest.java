/*
 * Opens each kind of column the way a user does: open() starts the home screen through
 * HomeScreenTest.start, finds the tile by its title, clicks it, and builds ColumnsActivity from
 * the intent that click started. next() and rows() are package-level helpers that the other test
 * classes also call. The tests then check news rows, sub-column tabs, the services and jobs grids,
 * the live column's players and the report list. They run with the descendant-notification shadow
 * and the RealTabHost shadows installed.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrenia.yscms.app.business.AudioPlayMgr;
import com.norrenia.yscms.app.business.RadioMagrService;
import com.norrenia.yscms.ui.ColumnsActivity;
import com.norrenia.yscms.ui.CommActivity;
import com.norrenia.yscms.ui.CustomVideoView;
import com.norrenia.yscms.ui.GroupActivity;
import com.norrenia.yscms.ui.NavigationActivitiy;
import com.norrenia.yscms.ui.PosterDetail;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Each kind of column, tapped on the home screen, opens in the column host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AndroidContentNotifications.class, RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ColumnHostTest {

	@Rule
	public StandIn cms = new StandIn();

	/** Taps the home grid's column with this title; the column host it starts. */
	static ColumnsActivity open(String title) throws Exception {
		NavigationActivitiy home = HomeScreenTest.start();
		// indexOf gives -1 for a missing title; getChildAt(-1) then returns null and the click
		// throws, so a renamed column fails here.
		int index = HomeScreenTest.titles(home).indexOf(title);
		((GridView) home.findViewById(R.id.itemGridView)).getChildAt(index).performClick();
		// The click is handled through the main looper, so the intent is read only after next()
		// has idled it.
		Intent intent = next(home);
		ColumnsActivity column = Robolectric.buildActivity(ColumnsActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) column.findViewById(R.id.TitleTextView)).getText().toString());
		return column;
	}

	static Intent next(android.app.Activity a) {
		// Advances the paused main looper's clock by 500 ms and runs every task due within it,
		// including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Returns and consumes the oldest started intent, or null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	static int rows(View list) {
		// PullToRefreshListView wraps a ListView; getRefreshableView unwraps it so both kinds are
		// counted the same way.
		ListView l = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
		// Counts data rows only: an adapter of 12 with one header and one footer gives 10. With no
		// adapter yet it gives 0, so a waitFor condition built on it stays false instead of
		// throwing.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void aNewsColumnListsItsNewsAndBackReturnsHome() throws Exception {
		final ColumnsActivity column = open("新闻");
		Ui.waitFor("news", () -> rows(column.findViewById(R.id.news_scroll_layout)) == 10);
		column.findViewById(R.id.returnImageView).performClick();
		assertTrue(column.isFinishing());
	}

	@Test
	public void aColumnWithSubColumnsSwitchesPagesByItsTabs() throws Exception {
		final ColumnsActivity column = open("要闻");
		ViewGroup tabs = (ViewGroup) column.findViewById(R.id.hsv_content);
		// One tab child per sub-column; clicking the second one must move the pager to page 1.
		assertEquals(2, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) column.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void theConvenienceGridOpensAServicesPage() throws Exception {
		ColumnsActivity column = open("便民中心");
		GridView grid = (GridView) column.findViewById(R.id.itemGridView);
		// Robolectric lays nothing out by itself and an unlaid GridView has no child views, so the
		// grid is measured and laid out at 800×800 before getChildAt.
		grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 800, 800);
		grid.getChildAt(1).performClick();
		CommActivity page = Robolectric.buildActivity(CommActivity.class, next(column)).setup().get();
		assertEquals("查公交", ((TextView) page.findViewById(R.id.TitleTextView)).getText().toString());
		assertEquals("http://m.8684.cn/nanchong_bus", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theJobsGridOpensTheJobsListAndAJobsPoster() throws Exception {
		ColumnsActivity column = open("招聘求职");
		GridView grid = (GridView) column.findViewById(R.id.itemGridView);
		grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 800, 800);
		grid.getChildAt(0).performClick();
		final GroupActivity jobs = Robolectric.buildActivity(GroupActivity.class, next(column)).setup().get();
		final ListView list = (ListView) jobs.findViewById(R.id.reserved_list_scroll);
		Ui.waitFor("jobs", () -> list.getAdapter().getCount() == 2);
		// A freshly made row view is passed with position 0 and id 0; the listener is expected to
		// take the job from the position.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent poster = shadowOf(jobs).getNextStartedActivity();
		assertEquals(PosterDetail.class.getName(), poster.getComponent().getClassName());
		// 1004 is the index the jobs list puts in the poster intent for its first row.
		assertEquals(1004, poster.getIntExtra("index", 0));
	}

	@Test
	public void theLiveColumnsTabsStopTheOtherPlayer() throws Exception {
		// Every data source gets a 3600000 ms duration and a preparation delay of 0, so the shadow
		// player can prepare any stream URL.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		final ColumnsActivity column = open("直播");
		final CustomVideoView tv = (CustomVideoView) column.findViewById(R.id.live_video_player);
		VideoOnDemandTest.prepare();
		Ui.waitFor("tv plays", () -> tv.isPlaying());

		TabHost tabs = (TabHost) column.findViewById(R.id.LiveTabHost);
		tabs.setCurrentTabByTag("radio");
		// The tab change is handled through posted tasks; idle runs them before the video player
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!tv.isPlaying());
		final ListView stations = ((PullToRefreshListView) column.findViewById(R.id.listAudio)).getRefreshableView();
		Ui.waitFor("stations", () -> rows(stations) == 3);
		stations.performItemClick(stations.getAdapter().getView(2, null, stations), 2, 0);
		// Robolectric records a started service without running it, so the service is built from
		// the captured intent and given startCommand with flags 0 and startId 1.
		Robolectric.buildService(RadioMagrService.class, shadowOf(column).getNextStartedService()).create().startCommand(0, 1);
		Ui.waitFor("radio plays", () -> AudioPlayMgr.getInstance().isPlaying());

		tabs.setCurrentTabByTag("video");
		shadowOf(Looper.getMainLooper()).idle();
		// Switching back to the video tab must stop the radio that the station tap started.
		assertTrue(!AudioPlayMgr.getInstance().isPlaying());
	}

	@Test
	public void theCitizenReportColumnListsTheReports() throws Exception {
		final ColumnsActivity column = open("爆料");
		Ui.waitFor("reports", () -> rows(column.findViewById(R.id.disclosure_scroll_layout)) == 10);
	}
}
