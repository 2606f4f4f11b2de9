/*
 * Covers three screens outside the main flow: the test activity's bottom bar, the column editor,
 * and the columns page of a controller with sub-columns. The bar test finds its result in
 * Robolectric's captured log rather than in the UI. The column tests first add controllers to the
 * app's shared controller list, then build ColumnsActivity with index 0, which reads the columns
 * from that list. The drag test lays the grid out by hand so its child views exist with real
 * positions before it sends touch events.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.norrenia.yscms.ui.ColumnController;
import com.norrenia.yscms.ui.ColumnEditingFragment;
import com.norrenia.yscms.ui.ColumnsActivity;
import com.norrenia.yscms.ui.LoveWenShanController;
import com.norrenia.yscms.ui.SubUIController;
import com.norrenia.yscms.ui.TestAct;
import com.norrenia.yscms.ui.dMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThisVersionsOtherScreensTest {

	@Rule
	public StandIn cms = new StandIn();

	@Test
	public void testScreensBarSendsAndStoresAndShares() {
		TestAct act = Robolectric.buildActivity(TestAct.class).setup().get();
		View bar = act.findViewById(R.id.edit_bar);
		((android.widget.EditText) bar.findViewById(R.id.edit_text)).setText("好");
		// The three clicks are expected only to write log messages, so the log is the only place
		// their effect shows.
		bar.findViewById(R.id.bottom_bar_send).performClick();
		bar.findViewById(R.id.bottom_bar_store).performClick();
		bar.findViewById(R.id.bottom_bar_share).performClick();
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			logged.add(item.msg);
		}
		// containsAll ignores order and other log lines; the full log is passed as the failure
		// message.
		assertTrue(logged.toString(), logged.containsAll(java.util.Arrays.asList(
				"send111111111111", "send", "bottom_bar_store", "bottom_bar_share")));
	}

	@Test
	public void columnEditorListsTheColumnsAndADragSwapsTwo() throws Exception {
		// The first column has no sub-columns; the second has one, which the editor is expected to
		// list in its pending grid.
		column("新闻", null);
		dMenuItem sub = new dMenuItem();
		sub.title = "本地要闻";
		List<dMenuItem> subs = new ArrayList<dMenuItem>();
		subs.add(sub);
		column("要闻", subs);
		ColumnsActivity host = Robolectric.buildActivity(ColumnsActivity.class,
				new Intent().putExtra("index", 0)).setup().get();
		// false is passed as the third argument; the fragment is only committed once the main
		// looper idles on the next line.
		host.showFragment(new ColumnEditingFragment(), "edit", false);
		shadowOf(Looper.getMainLooper()).idle();
		GridView columns = (GridView) host.findViewById(R.id.itemGridView);
		GridView pending = (GridView) host.findViewById(R.id.addcolumnGridView);
		assertEquals("新闻", columns.getAdapter().getItem(0));
		assertEquals("要闻", columns.getAdapter().getItem(1));
		assertEquals("本地要闻", pending.getAdapter().getItem(0));

		// Without an explicit measure and layout at 800×800 the grid has no children, and
		// getChildAt would return null.
		columns.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		columns.layout(0, 0, 800, 800);
		View second = columns.getChildAt(1);
		// A long click on the first item starts the drag.
		columns.getOnItemLongClickListener().onItemLongClick(columns, columns.getChildAt(0), 0, 0);
		long t = SystemClock.uptimeMillis();
		// The centre of the second cell, so the move and release land inside it.
		float x = second.getLeft() + second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
		// Moving onto the second cell and releasing there should swap the two columns, as the
		// asserts below expect.
		columns.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		columns.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("要闻", columns.getAdapter().getItem(0));
		assertEquals("新闻", columns.getAdapter().getItem(1));
	}

	@Test
	public void loveWenShanControllerShowsItsMenuItemsSubColumns() throws Exception {
		dMenuItem item = new dMenuItem();
		item.title = "爱文山";
		item.subMenu = new ArrayList<dMenuItem>();
		for (String title : new String[] {"本地要闻", "民生新闻"}) {
			dMenuItem sub = new dMenuItem();
			sub.title = title;
			sub.path = "services/sevice_minsheng_news";
			item.subMenu.add(sub);
		}
		LoveWenShanController controller = new LoveWenShanController();
		controller.setMenuItem(item);
		controller.setTitle(item.title);
		App.getInstance().getSubUIControllerList().add(controller);
		// Index 0 selects the controller just added to the shared list.
		ColumnsActivity host = Robolectric.buildActivity(ColumnsActivity.class,
				new Intent().putExtra("index", 0)).setup().get();
		// Two sub-menu items must give two tabs in the scroll strip and two pages in the pager.
		assertEquals(2, ((android.view.ViewGroup) host.findViewById(R.id.hsv_content)).getChildCount());
		assertEquals(2, ((android.support.v4.view.ViewPager) host.findViewById(R.id.pager)).getAdapter().getCount());
	}

	/** A column made as the home screen makes it: the controller by name, its menu item and title. */
	static void column(String title, List<dMenuItem> subMenu) throws Exception {
		dMenuItem item = new dMenuItem();
		item.title = title;
		item.path = "services/service_movie";
		item.subMenu = subMenu;
		// The controller class is loaded by name and cast to both interfaces it must implement; a
		// missing class or a failed cast throws and fails the test.
		SubUIController controller = (SubUIController) Class.forName("com.norrenia.yscms.ui.ColumnGridController").newInstance();
		((ColumnController) controller).setMenuItem(item);
		((ColumnController) controller).setTitle(title);
		App.getInstance().getSubUIControllerList().add(controller);
	}
}
