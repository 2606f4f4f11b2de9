/*
 * Tests the citizen-report column and its detail screen. openColumn builds the column's controller
 * by reflection, hands it a menu item, appends it to App's SubUIController list and opens
 * ColumnsActivity with index 0 to show it, then waits for the first page of ten reports.
 * openFirstReport taps the first data row and builds DisclosureDestail from the intent that
 * started. The tests then cover paging, the detail HTML and comments, the image viewer and share
 * intent, and the logged-in user's own reports.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrenia.yscms.business.DisclosureEntity.DisclosureItem;
import com.norrenia.yscms.ui.ColumnController;
import com.norrenia.yscms.ui.ColumnsActivity;
import com.norrenia.yscms.ui.Disclosure;
import com.norrenia.yscms.ui.DisclosureDestail;
import com.norrenia.yscms.ui.ShowWebImageActivity;
import com.norrenia.yscms.ui.SubUIController;
import com.norrenia.yscms.ui.dMenuItem;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisclosureTest {

	@Rule
	public StandIn cms = new StandIn();

	/**
	 * Unlike ColumnHostTest.rows, this needs a plain ListView whose adapter is already set.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The report column as NavigationActivitiy.InflateMenus makes it, opened in ColumnsActivity. */
	private static PullToRefreshListView openColumn() throws Exception {
		// This activity is never set up; it is only a context that supplies the package name.
		Activity context = Robolectric.buildActivity(Activity.class).get();
		// The class name is built from the package name, so the controller must sit in its ui
		// package with a public no-argument constructor and implement both ColumnController and
		// SubUIController for the casts to hold.
		ColumnController controller = (ColumnController) Class.forName(context.getPackageName() + ".ui.DisclosureAreaController")
				.newInstance();
		dMenuItem item = new dMenuItem();
		item.title = "爆料";
		item.path = "services/services_baoliao_list";
		controller.setMenuItem(item);
		controller.setTitle(item.title);
		App.getInstance().getSubUIControllerList().add((SubUIController) controller);
		// Index 0 picks the first entry of the SubUIController list, which is this controller only
		// while the list held nothing before the add.
		ColumnsActivity column = Robolectric.buildActivity(ColumnsActivity.class, new Intent().putExtra("index", 0)).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) column.findViewById(R.id.disclosure_scroll_layout);
		Ui.waitFor("first page", () -> rows(list.getRefreshableView()) == 10);
		return list;
	}

	private static DisclosureDestail openFirstReport() throws Exception {
		ListView list = openColumn().getRefreshableView();
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(first), first, 0);
		// The list's context is the ColumnsActivity, so the detail intent is read from that
		// activity's shadow.
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(DisclosureDestail.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DisclosureDestail.class, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theReportColumnListsTheStandInsReportsAndPullingUpAddsTheNextPage() throws Exception {
		final PullToRefreshListView list = openColumn();
		// The pull-up gesture is skipped: the library's private mOnRefreshListener2 field is read
		// by reflection and its onPullUpToRefresh called directly, so renaming that field breaks
		// the test.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
		// 12 is the first page of 10 plus the 2 reports on the second page.
		Ui.waitFor("second page", () -> rows(list.getRefreshableView()) == 12);
	}

	@Test
	public void aReportShowsItsTitleTextImagesAndComments() throws Exception {
		final DisclosureDestail detail = openFirstReport();
		// Reads the data of the last loadDataWithBaseURL call, i.e. the HTML the detail assembled
		// from the report.
		String html = shadowOf((WebView) detail.findViewById(R.id.disclosure_content_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h2>城南菜市场门口积水严重</h2>"));
		assertTrue(html.contains("希望有关部门尽快疏通排水沟"));
		assertTrue(html.contains("/sites/default/files/baoliao/2101-1.png"));
		assertTrue(html.contains("/sites/default/files/baoliao/2101-2.png"));
		final ListView comments = (ListView) detail.findViewById(R.id.disclosureCommend_scroll_layout);
		Ui.waitFor("comments", () -> rows(comments) == 2);
		assertEquals("lisi", ((TextView) comments.getChildAt(1).findViewById(R.id.disdateil__user_name)).getText().toString());
	}

	@Test
	public void aReportsImageOpensTheViewerAtThatImageAndShareSendsItsLink() throws Exception {
		DisclosureDestail detail = openFirstReport();
		WebView web = (WebView) detail.findViewById(R.id.disclosure_content_web);
		// The object registered under "imagelistner" is fetched from the shadow, and openImage is
		// called the way page script would, with both image URLs joined by a comma and the index
		// of the second one.
		DisclosureDestail.JavascriptInterface page = (DisclosureDestail.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner");
		page.openImage(cms.url("sites/default/files/baoliao/2101-1.png") + "," + cms.url("sites/default/files/baoliao/2101-2.png"), 1);
		Intent viewerIntent = shadowOf(detail).getNextStartedActivity();
		ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, viewerIntent).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.web_image_viewpager)).getCurrentItem());
		// Index 1 of two images appears as the one-based "2/2".
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.show_webimage_imagepath_textview)).getText().toString());

		detail.findViewById(R.id.disdetail_comment_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing goes through a chooser whose EXTRA_INTENT carries the send intent; its text must
		// end with the link for report 2101.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/#/scoop/2101"));
	}

	@Test
	public void myReportsListTheLoggedInUsersReports() throws Exception {
		// Logging in before the activity starts lets it load the list for this user; every one of
		// the four rows must carry that username.
		App.getInstance().getApi().getAccountApi().login("zhangsan", "zs123456");
		Disclosure mine = Robolectric.buildActivity(Disclosure.class).setup().get();
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.disclosure_scroll_layout)).getRefreshableView();
		Ui.waitFor("four reports", () -> rows(list) == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("zhangsan", ((DisclosureItem) list.getItemAtPosition(list.getHeaderViewsCount() + i)).username);
		}
	}
}
