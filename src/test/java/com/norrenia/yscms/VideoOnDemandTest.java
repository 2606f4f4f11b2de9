package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrenia.yscms.ui.ColumnsActivity;
import com.norrenia.yscms.ui.CustomVideoView;
import com.norrenia.yscms.ui.DemandVideoActivity;
import com.norrenia.yscms.ui.LivelihoodNewsVideo;
import com.norrenia.yscms.ui.LoginActivity;
import com.norrenia.yscms.ui.SocirtyNewsVideo;
import com.norrenia.yscms.ui.singleRecord;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The video page reached from a news column's video row. */
@RunWith(RobolectricTestRunner.class)
public class VideoOnDemandTest {

	@Rule
	public StandIn cms = new StandIn();

	/**
	 * Kept so a second openVideo in the same test reuses the column, and so a test can destroy it
	 * later to make it save its state.
	 */
	ActivityController<ColumnsActivity> column;

	@Before
	public void players() {
		// the stand-in's videos take a second to prepare
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Returned for every data source: a duration of 60000 ms and a preparation delay
				// of 1000 ms.
				return new ShadowMediaPlayer.MediaInfo(60000, 1000);
			}
		});
	}

	/** Taps the news column's row of video node 1002 and opens what it asks for. */
	ActivityController<DemandVideoActivity> openVideo() throws Exception {
		// Only the first call per test opens the column; each test gets a new instance, so the
		// field starts null.
		if (column == null) {
			column = NewsListTest.openNews();
			Ui.waitFor("news list", () -> NewsListTest.rows(column.get()).getWrappedAdapter().getCount() == 10);
		}
		Intent intent = NewsListTest.tapRow(column.get(), 1002);
		final ActivityController<DemandVideoActivity> c = Robolectric.buildActivity(DemandVideoActivity.class, intent).setup();
		Ui.waitFor("video node", () -> text(c.get(), R.id.video_title).equals("【视频】新春走基层：山村里的年味"));
		return c;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * CustomVideoView keeps its player in a private field, read by reflection so the shadow can
	 * report the data source set on it.
	 */
	static MediaPlayer player(CustomVideoView v) throws Exception {
		Field f = CustomVideoView.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(v);
	}

	static void prepare() {
		// Two seconds of fake time covers the one second preparation delay set in players(), so
		// the player reaches prepared and can start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void login() throws Exception {
		App.getInstance().getApi().getAccountApi().login("zhangsan", "zs123456");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theVideoPageShowsThePosterPlaysTheNodesVideoAndFoldsTheSummary() throws Exception {
		DemandVideoActivity a = openVideo().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.psoter_imagveo).getVisibility());
		Ui.waitFor("poster", () -> cms.server.requests().contains("GET /sites/default/files/video_thumb1.png"));

		a.findViewById(R.id.player_imagveo).performClick();
		// After the play click the player only starts once preparation completes, which prepare()
		// brings about.
		prepare();
		CustomVideoView video = (CustomVideoView) a.findViewById(R.id.demand_video_player);
		assertTrue(video.isPlaying());
		assertEquals(DataSource.toDataSource(cms.url("sites/default/files/videos/1002.mp4")), shadowOf(player(video)).getDataSource());
		assertEquals(View.GONE, a.findViewById(R.id.psoter_imagveo).getVisibility());
		Ui.png(a, "target/screens/video-page.png");

		assertTrue(text(a, R.id.video_summary).startsWith("腊月里"));
		// The stretch button toggles the summary zone: the first click hides it, the second shows
		// it again.
		a.findViewById(R.id.video_summary_stretch).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.Content_Summary_Zone).getVisibility());
		a.findViewById(R.id.video_summary_stretch).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.Content_Summary_Zone).getVisibility());
	}

	@Test
	public void theCommentsOfTheNodeShowAndALoggedInUsersCommentIsAdded() throws Exception {
		final DemandVideoActivity a = openVideo().get();
		final ListView comments = (ListView) a.findViewById(R.id.comments_scroll_layout);
		Ui.waitFor("comments", () -> comments.getAdapter().getCount() == 2);
		assertEquals("2", text(a, R.id.comment_amount));

		login();
		((EditText) a.findViewById(R.id.comments_comment_edit)).setText("拍得真好，想回家过年了");
		a.findViewById(R.id.comments_comment_collect).performClick();
		// A successful post must add the comment as a third row and raise the count to 3.
		Ui.waitFor("comment added", () -> comments.getAdapter().getCount() == 3);
		assertEquals("3", text(a, R.id.comment_amount));
		// The row is built straight from the adapter at position 2, so no layout pass is needed to
		// read its text.
		View row = comments.getAdapter().getView(2, null, comments);
		assertEquals("拍得真好，想回家过年了", ((TextView) row.findViewById(R.id.comments_list_item_title)).getText().toString());
		assertEquals("zhangsan", ((TextView) row.findViewById(R.id.comments_list_item_username)).getText().toString());
	}

	@Test
	public void aUserNotLoggedInIsOfferedTheLoginWhenCommenting() throws Exception {
		DemandVideoActivity a = openVideo().get();
		((EditText) a.findViewById(R.id.comments_comment_edit)).setText("好看");
		a.findViewById(R.id.comments_comment_collect).performClick();
		// Without a login the send click must raise a dialog rather than post.
		Ui.waitFor("login offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the positive button must start LoginActivity, and the request log must show
		// that no comment was posted.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(cms.server.requests().contains("POST /services/comment"));
	}

	@Test
	public void theFavouriteTogglesAndStaysAfterARestart() throws Exception {
		// Logged in before the page opens, so the favourite click is allowed.
		login();
		ActivityController<DemandVideoActivity> first = openVideo();
		first.get().findViewById(R.id.demand_video_fav).performClick();
		Ui.waitFor("flagged", () -> "视频收藏成功！！！！".equals(ShadowToast.getTextOfLatestToast()));
		first.pause().stop().destroy();

		DemandVideoActivity again = openVideo().get();
		View fav = again.findViewById(R.id.demand_video_fav);
		// The background drawable is identified by the resource id it was made from, which
		// Robolectric's shadow records.
		assertEquals(R.drawable.video_faved, shadowOf(fav.getBackground()).getCreatedFromResId());
		fav.performClick();
		Ui.waitFor("unflagged", () -> "已取消收藏!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.video_fav, shadowOf(fav.getBackground()).getCreatedFromResId());
	}

	@Test
	public void shareInFullScreenSendsTheNodesLinkAndBackLeavesFullScreen() throws Exception {
		DemandVideoActivity a = openVideo().get();
		CustomVideoView video = (CustomVideoView) a.findViewById(R.id.demand_video_player);
		a.findViewById(R.id.btn_fullscreen).performClick();
		assertTrue(video.isFullScreen());

		// In full screen, the forward button starts a chooser that wraps an ACTION_SEND intent.
		a.findViewById(R.id.btn_forward).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(cms.url("?notitle/#/news/1002")));

		// Back in full screen must leave full screen without closing the page.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(video.isFullScreen());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aLoggedInUsersPlayedVideoIsRecordedAndSavedWithTheColumn() throws Exception {
		login();
		openVideo();
		// The play is recorded under key "1", and the test takes the first record under that key.
		singleRecord played = App.getInstance().getPlayRecords().getRecords("1").get(0);
		assertEquals(1002, played.id);
		assertEquals(cms.url("sites/default/files/videos/1002.mp4"), played.url);

		// Destroying the column is what saves the records to the PlayRecords preferences under the
		// same key.
		column.pause().stop().destroy();
		String saved = App.getInstance().getSharedPreferences("PlayRecords", Context.MODE_PRIVATE).getString("1", "");
		assertTrue(saved.contains("1002.mp4"));
	}

	@Test
	public void theLivelihoodAndSocietyNewsPlayersPlayTheirNodesVideo() throws Exception {
		// One intent is reused for both players, with setClass switching its target and index 1201
		// naming the node.
		Intent intent = new Intent().putExtra("index", 1201);
		final LivelihoodNewsVideo livelihood = Robolectric.buildActivity(LivelihoodNewsVideo.class,
				intent.setClass(App.getInstance(), LivelihoodNewsVideo.class)).setup().get();
		final VideoView v1 = (VideoView) livelihood.findViewById(R.id.livelihood_news_video_player);
		// The URI is set once the node arrives from the background load, so the test waits for it
		// before comparing.
		Ui.waitFor("livelihood video", () -> shadowOf(v1).getVideoURIString() != null);
		assertEquals(cms.url("sites/default/files/videos/minsheng_1201.mp4"), shadowOf(v1).getVideoURIString());

		final SocirtyNewsVideo society = Robolectric.buildActivity(SocirtyNewsVideo.class,
				intent.setClass(App.getInstance(), SocirtyNewsVideo.class)).setup().get();
		final VideoView v2 = (VideoView) society.findViewById(R.id.socirtyNews_video_player);
		Ui.waitFor("society video", () -> shadowOf(v2).getVideoURIString() != null);
		assertEquals(cms.url("sites/default/files/videos/minsheng_1201.mp4"), shadowOf(v2).getVideoURIString());
	}

	@Test
	public void aCommentThatFailsToPostStaysInTheBoxAndIsNotShownAsPosted() throws Exception {
		login();
		DemandVideoActivity a = openVideo().get();
		// The server stops after the page has loaded, so only the comment post fails.
		cms.server.stop();
		final EditText box = (EditText) a.findViewById(R.id.comments_comment_edit);
		box.setText("拍得真好");
		a.findViewById(R.id.comments_comment_collect).performClick();
		// On failure the text must come back into the box, and a failure toast must be shown.
		Ui.waitFor("comment back in the box", () -> box.getText().toString().equals("拍得真好"));
		assertEquals("评论提交失败！！！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLivelihoodAndSocietyNewsPlayersCloseOnANodeWithoutVideo() throws Exception {
		// Node 1001 is expected to have no video; each player must close itself, the first with a
		// toast.
		Intent intent = new Intent().putExtra("index", 1001);
		final LivelihoodNewsVideo livelihood = Robolectric.buildActivity(LivelihoodNewsVideo.class,
				intent.setClass(App.getInstance(), LivelihoodNewsVideo.class)).setup().get();
		Ui.waitFor("livelihood closed", () -> livelihood.isFinishing());
		assertEquals("未加载到视频内容", ShadowToast.getTextOfLatestToast());

		final SocirtyNewsVideo society = Robolectric.buildActivity(SocirtyNewsVideo.class,
				intent.setClass(App.getInstance(), SocirtyNewsVideo.class)).setup().get();
		Ui.waitFor("society closed", () -> society.isFinishing());
	}

	@Test
	public void aVideoPageLeftWhileLoadingOffersNoRetryWhenTheLoadFails() throws Exception {
		// Each page is tried in turn; at the end, no dialog may have been shown by any of them.
		leaveWhileLoadingThenFail(DemandVideoActivity.class);
		leaveWhileLoadingThenFail(LivelihoodNewsVideo.class);
		leaveWhileLoadingThenFail(SocirtyNewsVideo.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Opens the page against a server that takes its request; the user leaves, then the request fails. */
	<T extends Activity> void leaveWhileLoadingThenFail(Class<T> page) throws Exception {
		// A bare socket on a free loopback port with a backlog of 1; it takes the connection but
		// never answers, and accept gives up after 20 seconds.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(20000);
		StandIn.pointAppAt("127.0.0.1", server.getLocalPort());
		ActivityController<T> c = Robolectric.buildActivity(page, new Intent(App.getInstance(), page).putExtra("index", 1201)).setup();
		// accept returning shows the page's request has started before the user leaves.
		Socket request = server.accept();
		// The page is finished and destroyed before the request fails, which is the case under
		// test.
		c.get().finish();
		c.pause().stop().destroy();
		// Closing both sockets makes the pending request fail.
		server.close();
		request.close();
		Field f = page.getDeclaredField("myHandlers");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(c.get());
		// each page's NETWORK_BUSY is 34
		for (long end = System.currentTimeMillis() + 20000; !handler.hasMessages(34) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// Only now is the queued failure handled, after the page is gone, so any dialog it opened
		// would be seen by the caller's assert.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
