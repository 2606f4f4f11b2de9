/*
 * Exercises the live TV screens under Robolectric with the real TabHost shadows. These are the
 * live column opened through NewsListTest.openColumn, the seven-day programme pager of
 * LiveChannelFragment, and DowningSubFragment hosted alone in a plain Activity. The @Before hook
 * gives every media source the same info, so any stream a test reaches can be prepared. The static
 * helpers are shared by the tests, and playing reuses VideoOnDemandTest to finish preparation and
 * read the player's data source. Tests cover playback from tapped rows, favourite and share,
 * paging without duplicate channels, and a load that fails after its fragment is removed.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrenia.yscms.business.LiveEntity.LiveChannel;
import com.norrenia.yscms.ui.ColumnsActivity;
import com.norrenia.yscms.ui.CustomVideoView;
import com.norrenia.yscms.ui.DowningSubFragment;
import com.norrenia.yscms.ui.LiveChannelFragment;
import com.norrenia.yscms.ui.LiveVideoDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The live column, its channel rows, the weekly guide and the downloads tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class LiveTvTest {

	@Rule
	public StandIn cms = new StandIn();

	@Before
	public void players() {
		// A provider is used instead of per-URL entries because the streams vary by test. Every
		// source reports an hour-long duration and a one-second preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3600000, 1000);
			}
		});
	}

	static ListView channels(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listLive)).getRefreshableView();
	}

	static int count(ListView list) {
		// A list whose adapter is not yet set counts as zero, so it can be polled while loading is
		// still under way. Otherwise the header-wrapped adapter is unwrapped so only channel rows
		// are counted.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static DataSource playing(CustomVideoView v) throws Exception {
		// Preparation is completed through VideoOnDemandTest.prepare before isPlaying is checked.
		// The data source then comes from the shadow of the view's underlying player.
		VideoOnDemandTest.prepare();
		assertTrue(v.isPlaying());
		return shadowOf(VideoOnDemandTest.player(v)).getDataSource();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLiveColumnListsTheChannelsWithThumbnailsPlaysTheFirstAndARowItsChannel() throws Exception {
		final ColumnsActivity a = NewsListTest.openColumn("LiveController", "直播", "services/video-live", null).get();
		Ui.waitFor("channels", () -> count(channels(a)) == 3);
		Ui.waitFor("thumbnails", () -> cms.server.requests().contains("GET /sites/default/files/live_thumb1.png"));
		CustomVideoView player = (CustomVideoView) a.findViewById(R.id.live_video_player);
		assertEquals(DataSource.toDataSource(cms.url("live/ys1/index.m3u8")), playing(player));

		ListView list = channels(a);
		// List positions include the header rows, so header count + 1 is the second channel. Its
		// row view is built from the adapter rather than taken from the list's children.
		int row = ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() + 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals(DataSource.toDataSource(cms.url("live/ys2/index.m3u8")), playing(player));
		assertNull(list.getAdapter().getView(row, null, list).findViewById(R.id.item_favirty));
		Ui.png(a, "target/screens/live-column.png");
	}

	@Test
	public void aChannelRowsFavouriteAndShareWork() throws Exception {
		VideoOnDemandTest.login();
		final ColumnsActivity a = NewsListTest.openColumn("LiveController", "直播", "services/video-live", null).get();
		Ui.waitFor("channels", () -> count(channels(a)) == 3);
		ListView list = channels(a);
		// A position equal to the header count is the first channel row; its Favorites and Forward
		// views are clicked directly.
		View row = list.getAdapter().getView(((HeaderViewListAdapter) list.getAdapter()).getHeadersCount(), null, list);

		row.findViewById(R.id.Favorites).performClick();
		Ui.waitFor("flagged", () -> "电视收藏成功！！！！".equals(ShadowToast.getTextOfLatestToast()));

		row.findViewById(R.id.Forward).performClick();
		// Sharing starts a chooser, so the ACTION_SEND intent is the one parcelled as EXTRA_INTENT
		// inside the started intent.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("县电视台综合频道", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theWeeklyGuideListsTheDaysProgrammes() throws Exception {
		final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, LiveChannelFragment.newInstance()).commitNow();
		final ViewPager days = (ViewPager) host.findViewById(R.id.viewpager);
		assertEquals(7, days.getAdapter().getCount());
		assertEquals("周日", days.getAdapter().getPageTitle(0));
		Ui.waitFor("sunday", () -> {
			// The top-level fragment is the LiveChannelFragment, and its child manager holds the
			// day pages; the first of these is Sunday's list.
			ListFragment sunday = (ListFragment) host.getSupportFragmentManager().getFragments().get(0)
					.getChildFragmentManager().getFragments().get(0);
			return sunday.getListAdapter() != null && sunday.getListAdapter().getCount() == 9
					&& sunday.getListAdapter().getItem(2).equals("10:00  周末影院");
		});
	}

	@Test
	public void theDownloadsTabListsTheChannelsAndARowPlaysItsChannel() throws Exception {
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, DowningSubFragment.newInstance(0)).commitNow();
		Ui.waitFor("channels", () -> count(channels(host)) == 3);

		ListView list = channels(host);
		// Header count + 2 selects the third channel row. The detail activity is then built from
		// the started intent to check which stream it plays.
		int row = ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() + 2;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals("州电视台新闻频道", ((LiveChannel) detail.getParcelableExtra("live")).channelName);

		LiveVideoDetailActivity d = Robolectric.buildActivity(LiveVideoDetailActivity.class, detail).setup().get();
		assertEquals(DataSource.toDataSource(cms.url("live/ws1/index.m3u8")),
				playing((CustomVideoView) d.findViewById(R.id.live_detail_video_player)));
	}

	@Test
	public void pullingUpTheDownloadsTabAddsNoChannelTwice() throws Exception {
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DowningSubFragment tab = DowningSubFragment.newInstance(0);
		host.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		Ui.waitFor("channels", () -> count(channels(host)) == 3);

		// The loading dialog shown for the pull is captured, so the wait ends when it is
		// dismissed. A count still at three afterwards means no channel was added twice.
		tab.onPullUpToRefresh(null);
		final Dialog loading = ShadowDialog.getLatestDialog();
		Ui.waitFor("more loaded", () -> !loading.isShowing());
		assertEquals(3, count(channels(host)));
	}

	@Test
	public void theDownloadsTabLeftBeforeItsLoadFailsOffersNoRetry() throws Exception {
		// With the server stopped the load must fail. The fragment is removed while its loading
		// dialog is still up, and after the failure no alert dialog may appear.
		cms.server.stop();
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DowningSubFragment tab = DowningSubFragment.newInstance(0);
		host.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		final Dialog loading = ShadowDialog.getLatestDialog();
		host.getFragmentManager().beginTransaction().remove(tab).commitNow();

		Ui.waitFor("load failed", () -> !loading.isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
