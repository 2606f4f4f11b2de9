/*
 * Opens screens from the app.act and app.frag packages the way their own code starts them, mostly
 * inside SliderMenuActivity with the fragment class name in the intent. Each test checks what the
 * screen's rows, cells and buttons open, play or page. Shared helpers call the private
 * pull-to-refresh listener, replace the server's content with serveOnly, read the ijk player's
 * path by reflection, and take started activities in order with opened. Some tests call manager
 * and adapter classes directly on JSON read from stubs/cms. One follows the radio pause broadcasts
 * sent when true is posted on the RxBus.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrenia.core.rx.RxBus;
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
import com.norrenia.yscms.app.frag.LiveVideoSubFragment;
import com.norrenia.yscms.app.frag.MyFragment;
import com.norrenia.yscms.app.frag.SliderMenuFragment;
import com.norrenia.yscms.app.business.RadioMagrService;
import com.norrenia.yscms.business.SocirtyNewsEntity.SocirtyNewsChannel;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.stubs.CmsServer;
import com.norrenia.yscms.ui.LoginActivity;
import com.norrenia.yscms.ui.NewsDetailVideoActivity;
import com.norrenia.videoijkplayer.VideoPlayView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The other version's screens (app/*), each started the way its own code starts it. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

	/**
	 * serveOnly may replace this rule's server with a new one on the same port during a test.
	 */
	@Rule
	public StandIn cms = new StandIn();

	/** SliderMenuActivity showing the named fragment; its extras become the fragment's arguments. */
	static SliderMenuActivity open(Class<?> fragment, Intent extras) {
		return controller(fragment, extras).get();
	}

	static ActivityController<SliderMenuActivity> controller(Class<?> fragment, Intent extras) {
		// The extras are added before fragment_name, so an entry of that name in extras cannot
		// override the fragment chosen here.
		Intent intent = new Intent(App.getInstance(), SliderMenuActivity.class).putExtras(extras)
				.putExtra("fragment_name", fragment.getName());
		return Robolectric.buildActivity(SliderMenuActivity.class, intent).setup();
	}

	static Fragment fragment(SliderMenuActivity activity) {
		// The shown fragment is looked up under the tag container_frag.
		return activity.getSupportFragmentManager().findFragmentByTag("container_frag");
	}

	static int count(ListView list) {
		// Unlike LiveTvTest.count, this expects the adapter to be set and wrapped with headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A pull from the list's end (up) or start (down), as a drag's release makes it; waits for the list to settle. */
	@SuppressWarnings("unchecked")
	static void pull(final PullToRefreshListView list, boolean up) throws Exception {
		// The listener field is private in PullToRefreshBase, so it is read by reflection and
		// called as a released drag would call it. setRefreshing(false) first puts the list into
		// its refreshing state without scrolling. The wait below therefore ends only when the
		// screen's answer completes the refresh.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		list.setRefreshing(false);
		if (up) {
			((OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
		} else {
			((OnRefreshListener2<ListView>) listener.get(list)).onPullDownToRefresh(list);
		}
		Ui.waitFor("the pull answered", () -> !list.isRefreshing());
	}

	/** Starts the stand-in again on its port, serving its users and the list at path holding result. */
	static void serveOnly(StandIn cms, String path, JSONArray result) throws Exception {
		// A new temp directory holds users.json and flags.json copied from stubs/cms, plus the
		// list at path wrapped as an object under result. The old port is kept so URLs already
		// built against the server still reach the new one.
		File root = Files.createTempDirectory("cms").toFile();
		new File(root, path).getParentFile().mkdirs();
		for (String data : new String[] {"users.json", "flags.json"}) {
			Files.copy(Paths.get("stubs/cms", data), new File(root, data).toPath());
		}
		Files.write(new File(root, path).toPath(), new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8));
		int port = cms.server.port();
		cms.server.stop();
		cms.server = new CmsServer(root).start(port);
	}

	static JSONArray nodes(int n) throws Exception {
		JSONArray nodes = new JSONArray();
		for (int i = 0; i < n; i++) {
			// Node ids start at 9000, so nodes(21) yields ids 9000 through 9020, each with a
			// numbered title.
			nodes.put(new JSONObject().put("nid", 9000 + i).put("node_title", "图片新闻 " + i));
		}
		return nodes;
	}

	/** The stream that the player was last asked to play. */
	static String playing(VideoPlayView view) throws Exception {
		// Both fields are private: VideoPlayView keeps its IjkMediaPlayer in mPlayer, and that
		// player keeps the path in mPath.
		Field player = VideoPlayView.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		Field path = IjkMediaPlayer.class.getDeclaredField("mPath");
		path.setAccessible(true);
		return (String) path.get(player.get(view));
	}

	/** A tap on a view that acts once its click animation has ended. */
	static void tapAnimated(View view) {
		view.performClick();
		// Advancing the main looper by one second lets a click action delayed behind an animation
		// run before the caller checks its effect.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	static void tapRow(ListView list, int position) {
		// The adapter's own item id is passed, so listeners that read the id get the real value
		// rather than the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** The rows of a pull-to-refresh list, once at least n are there. */
	static ListView rows(Activity activity, int id, final int n) throws Exception {
		final ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// At least n, because a screen may already have loaded more rows than the test needs.
		Ui.waitFor(n + " rows", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= n);
		return list;
	}

	static Intent opened(Activity activity, Class<?> screen) {
		// Each getNextStartedActivity call removes the intent it returns, so successive calls
		// check screens in the order they were opened.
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
		// The second cell opens a county web page inside SliderMenuActivity, while the sixth
		// starts WelcomeHeKouAct instead.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(cms.url("county/gejiu.html"), opened(activity, SliderMenuActivity.class).getStringExtra("fragment_url"));
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		opened(activity, WelcomeHeKouAct.class);
	}

	@Test
	public void heKouSplashLeadsToTheHeKouNews() throws Exception {
		WelcomeHeKouAct splash = Robolectric.buildActivity(WelcomeHeKouAct.class).setup().get();
		// Two seconds on the main looper let the splash's delayed start run, after which the
		// splash must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = opened(splash, HeKouNewsAct.class);
		assertTrue(splash.isFinishing());

		HeKouNewsAct news = Robolectric.buildActivity(HeKouNewsAct.class, next).setup().get();
		ListView list = rows(news, R.id.news_scroll_layout, 3);
		// Position 1 is the first data row, after the pull-to-refresh header at 0.
		assertEquals("河口县召开2017年口岸经济工作会议", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.news_list_item_title)).getText().toString());
	}

	@Test
	public void headLineRowsOpenTheDetailOfTheirKind() throws Exception {
		SliderMenuActivity activity = open(HeadLineFragment.class, new Intent().putExtra("type", ColumnTYPE.NEWS_HEKOU));
		ListView list = rows(activity, R.id.news_scroll_layout, 5);
		// Position 0 is the header and opens nothing. Rows 1 and 5 open the news detail, row 3 the
		// image detail and row 4 a web page, each checked by its id or URL extra.
		tapRow(list, 0);
		assertNull("the pull-to-refresh header opens nothing", shadowOf(activity).getNextStartedActivity());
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
		// Null data updates the adapter to no rows rather than failing.
		adapter.update(null, false);
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void headLinePagesAfterAReturnAndAnEmptyNotice() throws Exception {
		ActivityController<SliderMenuActivity> screen = controller(HeadLineFragment.class, new Intent().putExtra("type", ColumnTYPE.AFFAIRUIE_TYPE));
		ListView list = rows(screen.get(), R.id.news_scroll_layout, 10);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.get().findViewById(R.id.news_scroll_layout);
		// Ten rows, then a pull-up adds three. Pause and resume bring back the first page, and a
		// second pull-up must again reach thirteen rather than skip to a later page.
		pull(ptr, true);
		assertEquals(13, count(list));
		screen.pause().resume();
		Ui.waitFor("the first page again", () -> count(list) == 10);
		pull(ptr, true);
		assertEquals("the second page after the return", 13, count(list));

		cms.server.stop();
		// With the server stopped, the HEAD_TYPE screen still fills its notice view, but only with
		// whitespace.
		final SliderMenuActivity banner = open(HeadLineFragment.class, new Intent().putExtra("type", ColumnTYPE.HEAD_TYPE));
		final TextView notice = (TextView) banner.findViewById(R.id.NoticeContent);
		Ui.waitFor("the notice", () -> notice.length() > 0);
		assertEquals("", notice.getText().toString().trim());
	}

	@Test
	public void imageGroupPagesFollowARefreshAndAFailedPull() throws Exception {
		// 21 nodes page as 10, 10 and 1, so two pull-ups give 21. A pull-down followed by one
		// pull-up must give 20, proving no page was added twice.
		serveOnly(cms, "services/main_news_column_mz.json", nodes(21));
		SliderMenuActivity activity = open(ImagsGroupsFragment.class, new Intent().putExtra("typeId", ColumnTYPE.VIDEO_MZ_TYPE));
		ListView list = rows(activity, R.id.news_scroll_layout, 10);
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.news_scroll_layout);
		pull(ptr, true);
		pull(ptr, true);
		assertEquals(21, count(list));
		pull(ptr, false);
		pull(ptr, true);
		assertEquals("the first two pages once", 20, count(list));

		// A pull-up with the server down adds nothing. Once the same content is served again, the
		// next pull-up must fetch that third page, bringing the total back to 21.
		cms.server.stop();
		pull(ptr, true);
		serveOnly(cms, "services/main_news_column_mz.json", nodes(21));
		pull(ptr, true);
		assertEquals("the page that failed", 21, count(list));
	}

	@Test
	public void imageDetailsShowTheNodesPictures() throws Exception {
		Intent intent = new Intent(App.getInstance(), ActNewsImageDetails.class).putExtra(ActNewsImageDetails.NEWS_ID, 7003L);
		ActNewsImageDetails activity = Robolectric.buildActivity(ActNewsImageDetails.class, intent).setup().get();
		final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The root's second child is the picture pager, whose adapter appears once the node's data
		// arrives; its first child shows the title.
		Ui.waitFor("pictures", () -> ((ViewPager) root.getChildAt(1)).getAdapter() != null);
		assertEquals("图集：中越边民互市点一瞥", ((TextView) root.getChildAt(0)).getText().toString());
		assertEquals(3, ((ViewPager) root.getChildAt(1)).getAdapter().getCount());
	}

	@Test
	public void columnBlocksOpenTheirItemsAndTheWholeColumn() throws Exception {
		// The type id is looked up from the column's server path and passed as the screen's type
		// extra.
		int type = ColumnTYPE.getTypeBySeverUrl(App.getInstance(), "services/app_video_column");
		SliderMenuActivity activity = open(ColumnPlayFragment.class, new Intent().putExtra("type", type));
		final ViewGroup blocks = (ViewGroup) activity.findViewById(R.id.main_body);
		Ui.waitFor("column blocks", () -> blocks.getChildCount() == 2);
		View first = blocks.getChildAt(0);
		assertEquals("民族风采", ((TextView) first.findViewById(R.id.clolumn_title)).getText().toString());
		assertEquals("红河记忆：滇越铁路", ((TextView) blocks.getChildAt(1).findViewById(R.id.second_item_title)).getText().toString());

		// The first block's third item opens node 7303's detail. Its right button opens the whole
		// column in HeadLineFragment, with a type that maps back to that column's path.
		first.findViewById(R.id.third_item_image).performClick();
		assertEquals(7303, opened(activity, NewsDetailVideoActivity.class).getIntExtra("index", 0));
		first.findViewById(R.id.cloumn_right_btn).performClick();
		Intent more = opened(activity, SliderMenuActivity.class);
		assertEquals(HeadLineFragment.class.getName(), more.getStringExtra("fragment_name"));
		assertEquals("services/mz_minzu_fengcai", ColumnTYPE.getServerUrlByType(App.getInstance(), more.getIntExtra("type", 0)));

		// gotoNewListreq builds the same kind of list intent from just a path and a title.
		ColumnTYPE.gotoNewListreq(activity, "services/mz_honghe_jiyi", "红河记忆");
		assertEquals("services/mz_honghe_jiyi", ColumnTYPE.getServerUrlByType(App.getInstance(),
				opened(activity, SliderMenuActivity.class).getIntExtra("type", 0)));
	}

	@Test
	public void columnBlocksComeFromEveryResultObject() throws Exception {
		JSONObject reply = new JSONObject("{\"result\": ["
				+ "{\"field_link_lanmu_url\": [{\"title\": \"民族风采\", \"url\": \"services/mz_minzu_fengcai\"}]},"
				+ "{\"field_link_lanmu_url\": [{\"title\": \"红河记忆\", \"url\": \"services/mz_honghe_jiyi\"}]}]}");
		// Each of the two result objects yields one block, so the size is two.
		assertEquals(2, new ColumnPlayListManager(App.getInstance(), "34", 0).jsonToBean(reply).size());
	}

	@Test
	public void imageGroupRowsOpenTheVideoDetail() throws Exception {
		SliderMenuActivity activity = open(ImagsGroupsFragment.class, new Intent().putExtra("typeId", ColumnTYPE.VIDEO_MZ_TYPE));
		ListView list = rows(activity, R.id.news_scroll_layout, 2);
		// Position 2 comes after the header and the first row, and opens node 7202's video detail.
		tapRow(list, 2);
		assertEquals(7202, opened(activity, NewsDetailVideoActivity.class).getIntExtra("index", 0));
	}

	@Test
	public void lifeServiceCellsOpenTheirPages() throws Exception {
		SliderMenuActivity activity = open(LifeServiceFragment.class, new Intent());
		final GridView grid = (GridView) activity.findViewById(R.id.itemGridView);
		Ui.waitFor("cells", () -> grid.getChildCount() == 4);
		// The third cell acts only after its click animation, hence tapAnimated.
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
		// The player is the first child of videoSurfaceContainer; the title and summary are
		// checked once it plays.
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
		// The expected row count and first title come from stubs/cms/services/video-live.json.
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
		((TabHost) activity.findViewById(R.id.LiveTabHost)).setCurrentTab(0); // no radio was played
		Ui.waitFor("TV tab again", () -> activity.findViewById(R.id.listLive) != null);
	}

	@Test
	@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
	public void liveTvPlaysTheTappedChannelAfterAPauseAndAReload() throws Exception {
		ActivityController<SliderMenuActivity> screen = controller(LiveFragment.class, new Intent());
		SliderMenuActivity activity = screen.get();
		ListView list = rows(activity, R.id.listLive, 3);
		tapRow(list, 2);
		final VideoPlayView player = (VideoPlayView) ((ViewGroup) activity.findViewById(R.id.videoSurfaceContainer)).getChildAt(0);
		Ui.waitFor("playing", () -> player.isPlay());
		// After pause and resume the play button is visible. After a pull-down reload, the button
		// must play the channel tapped before (the ys2 stream), not the first channel.
		screen.pause().resume();
		assertEquals("the play button", View.VISIBLE, activity.findViewById(R.id.video_play_btn).getVisibility());

		pull((PullToRefreshListView) activity.findViewById(R.id.listLive), false);
		activity.findViewById(R.id.video_play_btn).performClick();
		Ui.waitFor("playing again", () -> player.isPlay());
		assertEquals(cms.url("live/ys2/index.m3u8"), playing(player));

		LiveVideoSubFragment tv = (LiveVideoSubFragment) fragment(activity).getChildFragmentManager().findFragmentByTag("LiveVideoSubFragment");
		// Moving the player to full screen must make full_screen_layout its parent.
		tv.addVideoPlayerToFullScreenContainer(player);
		assertEquals(activity.findViewById(R.id.full_screen_layout), player.getParent());
	}

	@Test
	@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
	public void liveTvRefreshEndsOnAnEmptyChannelList() throws Exception {
		SliderMenuActivity activity = open(LiveFragment.class, new Intent());
		ListView list = rows(activity, R.id.listLive, 3);
		// The server is replaced by one with an empty channel list, so the pull-down must leave no
		// rows instead of keeping the old three.
		serveOnly(cms, "services/video-live.json", new JSONArray());
		pull((PullToRefreshListView) activity.findViewById(R.id.listLive), false);
		assertEquals(0, count(list));
	}

	@Test
	public void broadcastPagesVolumeAndBusFollowTheUser() throws Exception {
		SliderMenuActivity activity = open(LiveBrodcastFragment.class, new Intent());
		ListView list = rows(activity, R.id.listAudio, 3);
		// A pull-up must not append the three stations again.
		pull((PullToRefreshListView) activity.findViewById(R.id.listAudio), true);
		assertEquals("each station once", 3, count(list));

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The volume button mutes STREAM_MUSIC from 5 to 0, and a second tap restores 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		tapAnimated(activity.findViewById(R.id.fm_volume_btn));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		tapAnimated(activity.findViewById(R.id.fm_volume_btn));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		pausesForAStartedVideo(); // a first post may also reach screens that earlier tests left open
		int once = pausesForAStartedVideo();
		FragmentManager fm = activity.getSupportFragmentManager();
		// Detach and attach rebuild the fragment's view. The pauses caused by one post must stay
		// the same afterwards, so the rebuilt view adds no second pause.
		fm.beginTransaction().detach(fragment(activity)).commitNow();
		fm.beginTransaction().attach(fragment(activity)).commitNow();
		assertEquals("one pause from the view made again", once, pausesForAStartedVideo());
	}

	/** The radio pauses that a video's start (true on the bus) sends. */
	private static int pausesForAStartedVideo() {
		int before = radioPauses();
		// Posting true marks a video's start. The difference between the PAUSE_ACTION counts
		// before and after the post gives the pauses it caused.
		RxBus.getInstance().post(true);
		return radioPauses() - before;
	}

	private static int radioPauses() {
		int n = 0;
		// The shadow keeps every broadcast sent so far, so only the difference between two counts
		// says anything about one post.
		for (Intent sent : shadowOf(App.getInstance()).getBroadcastIntents()) {
			n += "com.norrenia.lscms.radio.PAUSE_ACTION".equals(sent.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void broadcastRowsPlayTheirStation() throws Exception {
		SliderMenuActivity activity = open(LiveBrodcastFragment.class, new Intent());
		ListView list = rows(activity, R.id.listAudio, 3);
		// This screen has no audio_play button and its rows have no Forward view. Tapping the
		// second list child must start RadioMagrService with that station's stream URL.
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
		// Logging in through the account API before the page opens makes it show the user's name.
		// Logout must clear the current account and restore the login prompt.
		App.getInstance().getApi().getAccountApi().login("zhangsan", "zs123456");
		SliderMenuActivity activity = open(MyFragment.class, new Intent());
		TextView name = (TextView) activity.findViewById(R.id.no_login_text);
		assertEquals("zhangsan", name.getText().toString());

		activity.findViewById(R.id.my_farvorty_view).performClick();
		Intent favourites = opened(activity, SliderMenuActivity.class);
		assertEquals(HeadLineFragment.class.getName(), favourites.getStringExtra("fragment_name"));
		assertEquals(ColumnTYPE.MY_FAVRITY_TYPE, favourites.getIntExtra("type", 0));

		activity.findViewById(R.id.logout_btn).performClick();
		assertEquals(null, App.getInstance().getCurrentAccount());
		assertEquals("点击登录", name.getText().toString());
	}

	/** The profile's answer reaches a page already left: touching it would throw in the main looper. */
	@Test
	public void myPageLeftBeforeTheProfileAnswersStaysQuiet() throws Exception {
		App.getInstance().getApi().getAccountApi().login("zhangsan", "zs123456");
		// The user's profile is given a picture before the page opens. The PNG is posted
		// base64-encoded to services/file, and the returned fid is put on user 1.
		AppApiImpl api = (AppApiImpl) App.getInstance().getApi();
		byte[] png = Files.readAllBytes(Paths.get("stubs/cms/sites/default/files/baoliao/2101-1.png"));
		JSONObject file = JsonHelper.jsonParse(JsonHelper.httpPost(App.getInstance(), api.makeUrl("services/file"),
				new JSONObject().put("filename", "me.png").put("file", Base64.getEncoder().encodeToString(png))));
		JsonHelper.httpPut(App.getInstance(), api.makeUrl("services/user/1.json"),
				new JSONObject().put("picture_upload", new JSONObject().put("fid", file.getInt("fid")))).close();

		synchronized (cms.server) { // the stand-in answers under its lock: here, once the page is gone
			controller(MyFragment.class, new Intent()).pause().stop().destroy();
		}
		Ui.waitFor("the profile asked for", () -> cms.server.requests().contains("GET /services/user/1.json"));
		// The 1.5 s after the profile request is seen let the late answer be handled. An exception
		// thrown while touching the destroyed page would surface in the main looper.
		long settled = System.currentTimeMillis() + 1500;
		Ui.waitFor("its answer handed on", () -> System.currentTimeMillis() > settled);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawerEntriesOpenTheirPages() throws Exception {
		SliderMenuActivity activity = open(SliderMenuFragment.class, new Intent());
		// The drawer has no history entry. The online-study, message and avatar entries open a web
		// page, a fixed paper URL and LoginActivity respectively.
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
		// Reads a file under stubs/cms as UTF-8 and parses it as a JSON object.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cms", path)), StandardCharsets.UTF_8));
	}
}
