package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrenia.yscms.app.act.ActNewsImageDetails;
import com.norrenia.yscms.app.act.DemandVideoActivity;
import com.norrenia.yscms.app.act.HeKouNewsAct;
import com.norrenia.yscms.app.act.SliderMenuActivity;
import com.norrenia.yscms.app.act.WelcomeHeKouAct;
import com.norrenia.yscms.app.adapter.ListViewAdapter;
import com.norrenia.yscms.app.business.ColumnPlayListManager;
import com.norrenia.yscms.app.business.HeadlineListManager;
import com.norrenia.yscms.app.frag.CityWindowsFragment;
import com.norrenia.yscms.app.frag.ColumnPlayFragment;
import com.norrenia.yscms.app.frag.ColumnTYPE;
import com.norrenia.yscms.app.frag.CommWebFragment;
import com.norrenia.yscms.app.frag.HeadLineFragment;
import com.norrenia.yscms.app.frag.ImagsGroupsFragment;
import com.norrenia.yscms.app.frag.LifeServiceFragment;
import com.norrenia.yscms.app.frag.LiveBrodcastFragment;
import com.norrenia.yscms.app.frag.LiveFragment;
import com.norrenia.yscms.app.frag.MyFragment;
import com.norrenia.yscms.app.frag.SliderMenuFragment;
import com.norrenia.yscms.app.business.RadioMagrService;
import com.norrenia.yscms.business.SocirtyNewsEntity.SocirtyNewsChannel;
import com.norrenia.yscms.ui.LoginActivity;
import com.norrenia.yscms.ui.NewsDetailVideoActivity;
import com.norrenia.videoijkplayer.VideoPlayView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The other version's screens (app/*), each started the way its own code starts it. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

	@Rule
	public StandIn cms = new StandIn();

	/** SliderMenuActivity showing the named fragment; its extras become the fragment's arguments. */
	static SliderMenuActivity open(Class<?> fragment, Intent extras) {
		Intent intent = new Intent(App.getInstance(), SliderMenuActivity.class).putExtras(extras)
				.putExtra("fragment_name", fragment.getName());
		return Robolectric.buildActivity(SliderMenuActivity.class, intent).setup().get();
	}

	/** A tap on a view that acts once its click animation has ended. */
	static void tapAnimated(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** The rows of a pull-to-refresh list, once at least n are there. */
	static ListView rows(Activity activity, int id, final int n) throws Exception {
		final ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		Ui.waitFor(n + " rows", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= n);
		return list;
	}

	static Intent opened(Activity activity, Class<?> screen) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing opened", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void sliderMenuActivityShowsTheNamedFragmentUnderTheTitle() {
		SliderMenuActivity activity = open(CommWebFragment.class, new Intent()
				.putExtra("fragment_title", "在线学习").putExtra("fragment_url", cms.url("study.html")));
		assertEquals("在线学习", ((TextView) activity.findViewById(R.id.slider_title_tx)).getText().toString());
		WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
		assertEquals(cms.url("study.html"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void cityWindowsOpenTheirPagesAndHeKouItsSplash() throws Exception {
		SliderMenuActivity activity = open(CityWindowsFragment.class, new Intent());
		final GridView grid = (GridView) activity.findViewById(R.id.gview);
		Ui.waitFor("windows", () -> grid.getAdapter().getCount() == 9);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(cms.url("county/gejiu.html"), opened(activity, SliderMenuActivity.class).getStringExtra("fragment_url"));
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		opened(activity, WelcomeHeKouAct.class);
	}

	@Test
	public void heKouSplashLeadsToTheHeKouNews() throws Exception {
		WelcomeHeKouAct splash = Robolectric.buildActivity(WelcomeHeKouAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = opened(splash, HeKouNewsAct.class);
		assertTrue(splash.isFinishing());

		HeKouNewsAct news = Robolectric.buildActivity(HeKouNewsAct.class, next).setup().get();
		ListView list = rows(news, R.id.news_scroll_layout, 3);
		assertEquals("河口县召开2017年口岸经济工作会议", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.news_list_item_title)).getText().toString());
	}

	@Test
	public void headLineRowsOpenTheDetailOfTheirKind() throws Exception {
		SliderMenuActivity activity = open(HeadLineFragment.class, new Intent().putExtra("type", ColumnTYPE.NEWS_HEKOU));
		ListView list = rows(activity, R.id.news_scroll_layout, 5);
		tapRow(list, 1);
		assertEquals(7001, opened(activity, NewsDetailVideoActivity.class).getIntExtra("index", 0));
		tapRow(list, 3);
		assertEquals(7003L, opened(activity, ActNewsImageDetails.class).getLongExtra(ActNewsImageDetails.NEWS_ID, 0));
		tapRow(list, 4);
		assertEquals(cms.url("zhuanti/bianjiaohui.html"), opened(activity, SliderMenuActivity.class).getStringExtra("fragment_url"));
		tapRow(list, 5);
		assertEquals(7005, opened(activity, NewsDetailVideoActivity.class).getIntExtra("index", 0));
	}

	@Test
	public void headLineThumbOfAPictureArrayIsItsFirstPicture() throws Exception {
		SocirtyNewsChannel photos = new HeadlineListManager(App.getInstance(), "1", ColumnTYPE.NEWS_HEKOU)
				.jsonToBean(data("services/hekou.json")).get(2);
		assertEquals(13, photos.typeId);
		assertEquals("http://{{host}}/sites/default/files/app/hekou_yuenan1.png", photos.newsThumb);
	}

	@Test
	public void headLineAdapterHasNoRowsAfterNullData() {
		ListViewAdapter adapter = new ListViewAdapter(App.getInstance());
		adapter.update(null, false);
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void imageDetailsShowTheNodesPictures() throws Exception {
		Intent intent = new Intent(App.getInstance(), ActNewsImageDetails.class).putExtra(ActNewsImageDetails.NEWS_ID, 7003L);
		ActNewsImageDetails activity = Robolectric.buildActivity(ActNewsImageDetails.class, intent).setup().get();
		final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Ui.waitFor("pictures", () -> ((ViewPager) root.getChildAt(1)).getAdapter() != null);
		assertEquals("图集：中越边民互市点一瞥", ((TextView) root.getChildAt(0)).getText().toString());
		assertEquals(3, ((ViewPager) root.getChildAt(1)).getAdapter().getCount());
	}

	@Test
	public void columnBlocksOpenTheirItemsAndTheWholeColumn() throws Exception {
		int type = ColumnTYPE.getTypeBySeverUrl(App.getInstance(), "services/app_video_column");
		SliderMenuActivity activity = open(ColumnPlayFragment.class, new Intent().putExtra("type", type));
		final ViewGroup blocks = (ViewGroup) activity.findViewById(R.id.main_body);
		Ui.waitFor("column blocks", () -> blocks.getChildCount() == 2);
		View first = blocks.getChildAt(0);
		assertEquals("民族风采", ((TextView) first.findViewById(R.id.clolumn_title)).getText().toString());
		assertEquals("红河记忆：滇越铁路", ((TextView) blocks.getChildAt(1).findViewById(R.id.second_item_title)).getText().toString());

		first.findViewById(R.id.third_item_image).performClick();
		assertEquals(7303, opened(activity, NewsDetailVideoActivity.class).getIntExtra("index", 0));
		first.findViewById(R.id.cloumn_right_btn).performClick();
		Intent more = opened(activity, SliderMenuActivity.class);
		assertEquals(HeadLineFragment.class.getName(), more.getStringExtra("fragment_name"));
		assertEquals("services/mz_minzu_fengcai", ColumnTYPE.getServerUrlByType(App.getInstance(), more.getIntExtra("type", 0)));
	}

	@Test
	public void columnBlocksComeFromEveryResultObject() throws Exception {
		JSONObject reply = new JSONObject("{\"result\": ["
				+ "{\"field_link_lanmu_url\": [{\"title\": \"民族风采\", \"url\": \"services/mz_minzu_fengcai\"}]},"
				+ "{\"field_link_lanmu_url\": [{\"title\": \"红河记忆\", \"url\": \"services/mz_honghe_jiyi\"}]}]}");
		assertEquals(2, new ColumnPlayListManager(App.getInstance(), "34", 0).jsonToBean(reply).size());
	}

	@Test
	public void imageGroupRowsOpenTheVideoDetail() throws Exception {
		SliderMenuActivity activity = open(ImagsGroupsFragment.class, new Intent().putExtra("typeId", ColumnTYPE.VIDEO_MZ_TYPE));
		ListView list = rows(activity, R.id.news_scroll_layout, 2);
		tapRow(list, 2);
		assertEquals(7202, opened(activity, NewsDetailVideoActivity.class).getIntExtra("index", 0));
	}

	@Test
	public void lifeServiceCellsOpenTheirPages() throws Exception {
		SliderMenuActivity activity = open(LifeServiceFragment.class, new Intent());
		final GridView grid = (GridView) activity.findViewById(R.id.itemGridView);
		Ui.waitFor("cells", () -> grid.getChildCount() == 4);
		tapAnimated(grid.getChildAt(2));
		Intent page = opened(activity, SliderMenuActivity.class);
		assertEquals(CommWebFragment.class.getName(), page.getStringExtra("fragment_name"));
		assertEquals(cms.url("service/shuifei.html"), page.getStringExtra("fragment_url"));
	}

	@Test
	public void demandVideoPlaysTheNode() throws Exception {
		Intent intent = new Intent(App.getInstance(), DemandVideoActivity.class).putExtra("index", 7002);
		DemandVideoActivity activity = Robolectric.buildActivity(DemandVideoActivity.class, intent).setup().get();
		final ViewGroup player = (ViewGroup) activity.findViewById(R.id.videoSurfaceContainer);
		Ui.waitFor("playing", () -> ((VideoPlayView) player.getChildAt(0)).isPlay());
		assertEquals("【视频】河口瑶族茶山春茶开采", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.video_summary)).getText().toString().startsWith("清明前后"));
	}

	@Test
	@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void liveTabsListTheChannelsAndPlayOne() throws Exception {
		SliderMenuActivity activity = open(LiveFragment.class, new Intent());
		JSONArray channels = data("services/video-live.json").getJSONArray("result");
		ListView list = rows(activity, R.id.listLive, channels.length());
		assertNull(list.getAdapter().getView(1, null, list).findViewById(R.id.Favorites));
		Ui.png(activity, "target/screens/app-live.png");
		assertEquals(channels.getJSONObject(0).getString("node_title"), ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.titleTextView)).getText().toString());
		tapRow(list, 1);
		final ViewGroup player = (ViewGroup) activity.findViewById(R.id.videoSurfaceContainer);
		Ui.waitFor("playing", () -> ((VideoPlayView) player.getChildAt(0)).isPlay());

		((TabHost) activity.findViewById(R.id.LiveTabHost)).setCurrentTab(1);
		Ui.waitFor("radio tab", () -> activity.findViewById(R.id.listAudio) != null);
		rows(activity, R.id.listAudio, 3);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void broadcastRowsPlayTheirStation() throws Exception {
		SliderMenuActivity activity = open(LiveBrodcastFragment.class, new Intent());
		ListView list = rows(activity, R.id.listAudio, 3);
		assertNull(activity.findViewById(R.id.audio_play));
		assertNull(list.getChildAt(1).findViewById(R.id.Forward));
		Ui.png(activity, "target/screens/app-radio.png");
		tapAnimated(list.getChildAt(1));
		Intent play = shadowOf(activity).getNextStartedService();
		assertEquals(RadioMagrService.class.getName(), play.getComponent().getClassName());
		assertEquals(cms.url("sites/default/files/radio/fm1045.mp3"), play.getStringExtra("url"));
	}

	@Test
	public void myPageShowsTheUserOpensTheFavouritesAndLogsOut() throws Exception {
		App.getInstance().getApi().getAccountApi().login("zhangsan", "zs123456");
		SliderMenuActivity activity = open(MyFragment.class, new Intent());
		TextView name = (TextView) activity.findViewById(R.id.no_login_text);
		assertEquals("zhangsan", name.getText().toString());

		activity.findViewById(R.id.my_farvorty_view).performClick();
		Intent favourites = opened(activity, SliderMenuActivity.class);
		assertEquals(HeadLineFragment.class.getName(), favourites.getStringExtra("fragment_name"));
		assertEquals(ColumnTYPE.MY_FAVRITY_TYPE, favourites.getIntExtra("type", 0));

		activity.findViewById(R.id.logout_btn).performClick();
		assertEquals(null, App.getInstance().getUser_2());
		assertEquals("点击登录", name.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawerEntriesOpenTheirPages() throws Exception {
		SliderMenuActivity activity = open(SliderMenuFragment.class, new Intent());
		assertNull(activity.findViewById(R.id.slidrer_myhistory_layout));
		Ui.png(activity, "target/screens/app-side-menu.png");
		tapAnimated(activity.findViewById(R.id.slidrer_online_layout));
		Intent page = opened(activity, SliderMenuActivity.class);
		assertEquals("在线学习", page.getStringExtra("fragment_title"));
		assertEquals("http://www.study.example/", page.getStringExtra("fragment_url"));
		tapAnimated(activity.findViewById(R.id.slidrer_mesage_layout));
		assertEquals("http://127.0.0.1:9999/epaper/mzb/html/2017/04/28/1/default.htm",
				opened(activity, SliderMenuActivity.class).getStringExtra("fragment_url"));
		tapAnimated(activity.findViewById(R.id.slider_person_img));
		opened(activity, LoginActivity.class);
	}

	private static JSONObject data(String path) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cms", path)), StandardCharsets.UTF_8));
	}
}
