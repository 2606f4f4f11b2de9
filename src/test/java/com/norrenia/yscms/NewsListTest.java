/*
 * Covers a news column shown in ColumnsActivity: the paging and slides of its HeadLineFragment
 * list, the detail, poster and video screens its rows start, view reuse in the row adapter, and
 * the offline cache with the server stopped. openColumn builds the column as a single
 * SubUIController in the App's list, so ColumnsActivity at index 0 shows it. The other static
 * helpers find the list, its header-wrapped adapter and the position of a node's row; LiveTvTest
 * reuses openColumn. Rows are located by node id rather than by fixed position, so header rows do
 * not shift what a test taps.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrenia.yscms.business.SocirtyNewsEntity.SocirtyNewsChannel;
import com.norrenia.yscms.ui.ColumnController;
import com.norrenia.yscms.ui.ColumnsActivity;
import com.norrenia.yscms.ui.CustomVideoView;
import com.norrenia.yscms.ui.DemandVideoActivity;
import com.norrenia.yscms.ui.HeadLineFragment;
import com.norrenia.yscms.ui.NewsDetailVideoActivity;
import com.norrenia.yscms.ui.PosterDetail;
import com.norrenia.yscms.ui.SubUIController;
import com.norrenia.yscms.ui.dMenuItem;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A news column's list, its pages and slides, the rows' screens, the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	@Rule
	public StandIn cms = new StandIn();

	/** Joins a column the way NavigationActivitiy.InflateMenus does and opens it in ColumnsActivity. */
	static ActivityController<ColumnsActivity> openColumn(String controller, String title, String path,
			String slidePath) throws Exception {
		App app = App.getInstance();
		// The controller class is looked up by simple name in the app package's ui subpackage and
		// created through its no-argument constructor. So controller must be a name such as
		// CommonNewsController, and setMenuItem and setTitle require it to be a ColumnController.
		SubUIController c = (SubUIController) Class.forName(app.getPackageName() + ".ui." + controller).newInstance();
		dMenuItem item = new dMenuItem();
		item.title = title;
		item.path = path;
		item.slidePath = slidePath;
		((ColumnController) c).setMenuItem(item);
		((ColumnController) c).setTitle(title);
		// Clearing first puts the new controller at index 0, the slot the intent's index extra
		// selects. Otherwise a controller left by an earlier test would still hold that slot.
		app.getSubUIControllerList().clear();
		app.getSubUIControllerList().add(c);
		Intent intent = new Intent(app, ColumnsActivity.class).putExtra("index", 0);
		return Robolectric.buildActivity(ColumnsActivity.class, intent).setup();
	}

	static ActivityController<ColumnsActivity> openNews() throws Exception {
		return openColumn("CommonNewsController", "新闻", "services/sevice_news_list", "services/service_news_slideshow");
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.news_scroll_layout)).getRefreshableView();
	}

	static HeaderViewListAdapter rows(Activity a) {
		return (HeaderViewListAdapter) list(a).getAdapter();
	}

	static HeadLineFragment fragment(ColumnsActivity a) {
		return (HeadLineFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The list position of node nid's row. */
	static int position(ColumnsActivity a, long nid) {
		HeaderViewListAdapter adapter = rows(a);
		// Only rows between the headers and footers are searched, and the index returned is a list
		// position with headers included. An unknown nid fails the test with an AssertionError
		// rather than returning a sentinel.
		for (int i = adapter.getHeadersCount(); i < adapter.getCount() - adapter.getFootersCount(); i++) {
			if (((SocirtyNewsChannel) adapter.getItem(i)).id == nid)
				return i;
		}
		throw new AssertionError("no row " + nid);
	}

	/** Taps the list's row of node nid; returns the screen it asked for. */
	static Intent tapRow(ColumnsActivity a, long nid) {
		int i = position(a, nid);
		// The row view is built from the adapter, so the tap does not depend on that row being
		// laid out as a child of the list. The started intent is then taken from the activity's
		// shadow.
		list(a).performItemClick(rows(a).getView(i, null, list(a)), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewsColumnListsItsPagesAndSlidesAndReloadsOnPullDown() throws Exception {
		final ColumnsActivity a = openNews().get();
		// The first page holds ten rows; the pull-up below appends page=1, giving thirteen.
		Ui.waitFor("page 1", () -> rows(a).getWrappedAdapter().getCount() == 10);
		assertEquals("县委召开常委会议 研究部署近期重点工作", ((SocirtyNewsChannel) rows(a).getItem(rows(a).getHeadersCount())).newsTitle);
		SocirtyNewsChannel media = (SocirtyNewsChannel) rows(a).getItem(position(a, 1005));
		assertTrue("digital media row with its thumbnail", media.newsThumb.endsWith("/media_thumb1.png"));

		ViewPager slides = (ViewPager) ((ViewGroup) a.findViewById(R.id.impnews_page_group)).getChildAt(0);
		Ui.waitFor("slides", () -> slides.getAdapter().getCount() == 4);
		assertEquals("县委召开常委会议 研究部署近期重点工作", ((TextView) a.findViewById(R.id.commandTitle)).getText().toString());
		Ui.png(a, "target/screens/news-column.png");

		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.news_scroll_layout);
		// The fragment's refresh callbacks are called directly rather than through a drag gesture.
		fragment(a).onPullUpToRefresh(ptr);
		Ui.waitFor("page 2 appended", () -> rows(a).getWrappedAdapter().getCount() == 13);
		assertTrue(cms.server.requests().contains("GET /services/sevice_news_list.json?page=1"));

		fragment(a).onPullDownToRefresh(ptr);
		Ui.waitFor("page 1 again", () -> rows(a).getWrappedAdapter().getCount() == 10);
		fragment(a).onPullUpToRefresh(ptr);
		// Pull-down resets the list to the first page, so the next pull-up must request page=1 a
		// second time, leaving two such lines in the server's request log.
		Ui.waitFor("page 2 fetched again", () -> Collections.frequency(cms.server.requests(),
				"GET /services/sevice_news_list.json?page=1") == 2);
		// A fixed 1.5 s wait lets both the cached and the freshly fetched copy of page 2 reach the
		// list. Thirteen rows then means page 2 was appended once (10 + 3), not twice (10 + 3 + 3
		// = 16).
		long settled = System.currentTimeMillis() + 1500;
		Ui.waitFor("the cached and the fetched page 2 handed on", () -> System.currentTimeMillis() > settled);
		assertEquals("page 2 once", 13, rows(a).getWrappedAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void slidesThatTheServerEmptiesLeaveAnEmptyPager() throws Exception {
		final ColumnsActivity a = openNews().get();
		final ViewPager slides = (ViewPager) ((ViewGroup) a.findViewById(R.id.impnews_page_group)).getChildAt(0);
		Ui.waitFor("slides", () -> slides.getAdapter().getCount() == 4);
		// An empty result is written straight into the cache entry for the slides, keyed by the
		// encoded JSON path. The pager is expected to follow it from four pages to zero.
		fragment(a).saveDb(Uri.encode("services/service_news_slideshow.json"), "{\"result\":[]}");
		Ui.waitFor("no slides", () -> slides.getAdapter().getCount() == 0);
		Ui.png(a, "target/screens/news-no-slides.png");
	}

	@Test
	public void slidesLoadedByTheBusyDialogsRetryStopWhenTheScreenPauses() throws Exception {
		// With the server down, the column's load ends in the network-busy alert. The server is
		// restarted before the positive button is pressed, so the retry can load the slides and
		// auto-play can move to slide 1.
		cms.server.stop();
		ActivityController<ColumnsActivity> column = openNews();
		Ui.waitFor("network busy", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		cms.restart();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ViewPager slides = (ViewPager) ((ViewGroup) column.get().findViewById(R.id.impnews_page_group)).getChildAt(0);
		Ui.waitFor("auto-play", () -> slides.getCurrentItem() == 1);
		// After the pause, five seconds pass; the current slide must still be 1, showing that
		// auto-play stopped with the screen.
		column.pause();
		long tick = System.currentTimeMillis() + 5000;
		Ui.waitFor("a slide's time", () -> System.currentTimeMillis() > tick);
		assertEquals(1, slides.getCurrentItem());
	}

	@Test
	public void rowsOpenTheNewsDetailThePosterOrThePlayer() throws Exception {
		final ColumnsActivity a = openNews().get();
		Ui.waitFor("page 1", () -> rows(a).getWrappedAdapter().getCount() == 10);

		// Node 1001 is a plain news row and opens NewsDetailVideoActivity. That detail is built
		// from the intent to check its title, its HTML body and the result it hands back.
		Intent news = tapRow(a, 1001);
		assertEquals(NewsDetailVideoActivity.class.getName(), news.getComponent().getClassName());
		final NewsDetailVideoActivity detail = Robolectric.buildActivity(NewsDetailVideoActivity.class, news).setup().get();
		WebView body = (WebView) detail.findViewById(R.id.news_detail_web);
		Ui.waitFor("article", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
		assertEquals("县委召开常委会议 研究部署近期重点工作", ((TextView) detail.findViewById(R.id.newsDetail_title)).getText().toString());
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("研究部署岁末年初安全生产"));
		detail.findViewById(R.id.returnImageView).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// A default of -1 makes a missing pos extra fail rather than pass as 0.
		assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("pos", -1));

		// Node 1004 is a job row that opens PosterDetail. Node 1002 is a video row whose
		// DemandVideoActivity intent carries the node id as index, plus a weizhanUrl path.
		Intent job = tapRow(a, 1004);
		assertEquals(PosterDetail.class.getName(), job.getComponent().getClassName());
		final PosterDetail poster = Robolectric.buildActivity(PosterDetail.class, job).setup().get();
		Ui.waitFor("poster", () -> ((TextView) poster.findViewById(R.id.company_name)).getText().toString().equals("县人民医院"));
		assertEquals("3500-5000元/月", ((TextView) poster.findViewById(R.id.post_salary)).getText().toString());

		Intent video = tapRow(a, 1002);
		assertEquals(DemandVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1002, video.getIntExtra("index", 0));
		assertEquals("/?notitle/#/news/", video.getStringExtra("weizhanUrl"));
	}

	@Test
	public void aJobRowReusedForANewsRowDropsTheJobsText() throws Exception {
		final ColumnsActivity a = openNews().get();
		Ui.waitFor("page 1", () -> rows(a).getWrappedAdapter().getCount() == 10);
		// A job row's view is made first, then passed as convertView for news row 1001. The
		// content TextView it keeps must be emptied rather than still show the job's text.
		View row = rows(a).getView(position(a, 1004), null, list(a));
		TextView content = (TextView) row.findViewById(R.id.news_list_item_content);
		assertTrue(content.getText().toString().startsWith("负责病区护理工作"));
		rows(a).getView(position(a, 1001), row, list(a));
		assertEquals("", content.getText().toString());
	}

	@Test
	public void aSlideOpensTheDetailThatPlaysAVideoNodesVideo() throws Exception {
		final ColumnsActivity a = openNews().get();
		final ViewPager slides = (ViewPager) ((ViewGroup) a.findViewById(R.id.impnews_page_group)).getChildAt(0);
		Ui.waitFor("slides", () -> slides.getAdapter().getCount() == 4);
		// The pager's child order need not match page order, so each child is clicked until one
		// starts the detail for node 1005. The loop stops at the first match.
		slides.setCurrentItem(2, false);
		Intent detail = null;
		for (int i = 0; i < slides.getChildCount() && detail == null; i++) {
			slides.getChildAt(i).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			if (started.getIntExtra("index", 0) == 1005)
				detail = started;
		}
		assertEquals(NewsDetailVideoActivity.class.getName(), detail.getComponent().getClassName());

		// A one-minute source with no preparation delay is installed before the detail is built,
		// so its video player can reach the playing state.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		final NewsDetailVideoActivity d = Robolectric.buildActivity(NewsDetailVideoActivity.class, detail).setup().get();
		final CustomVideoView video = (CustomVideoView) d.findViewById(R.id.news_detail_video_player);
		Ui.waitFor("video", () -> video.isPlaying());
		assertEquals(DataSource.toDataSource(cms.url("sites/default/files/videos/1005.mp4")),
				shadowOf(VideoOnDemandTest.player(video)).getDataSource());
		assertTrue(shadowOf((WebView) d.findViewById(R.id.news_detail_web)).getLastLoadDataWithBaseURL().data.startsWith("本期数字报"));
	}

	@Test
	public void withTheStandInDownTheListShowsTheCachedPageOrTheFailLayoutAndReloads() throws Exception {
		ActivityController<ColumnsActivity> first = openNews();
		Ui.waitFor("page 1", () -> rows(first.get()).getWrappedAdapter().getCount() == 10);
		// The first screen is torn down after page 1 has loaded and the server is then stopped.
		// The second open's ten rows therefore have to come from what was stored.
		first.pause().stop().destroy();
		cms.server.stop();

		final ColumnsActivity cached = openNews().get();
		Ui.waitFor("cached page", () -> rows(cached).getWrappedAdapter().getCount() == 10);

		// This column was never loaded, so with the server down the network-busy alert appears.
		// Its negative button must show the fail layout, and after a restart the reload button
		// must fill three rows and hide that layout.
		final ColumnsActivity a = openColumn("CommonNewsController", "民生", "services/sevice_minsheng_news", null).get();
		Ui.waitFor("network busy", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
		busy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.waitFor("fail layout", () -> a.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);

		cms.restart();
		a.findViewById(R.id.reload_btn).performClick();
		Ui.waitFor("reloaded", () -> rows(a).getWrappedAdapter().getCount() == 3);
		assertEquals(View.GONE, a.findViewById(R.id.load_fail_layout).getVisibility());
	}
}
