/*
 * Drives the radio station list inside SliderMenuActivity under Robolectric. radioTab passes the
 * fragment class name and a title as extras, then waits until the list has rows. Each test then
 * reads the stations from the inner ListView of the PullToRefreshListView. One test checks the row
 * count, which controls are absent and one row's channel name. The other taps a row, replays the
 * service intent the activity started, and follows the play button's drawable from pause to play.
 */
package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrenia.yscms.app.act.SliderMenuActivity;
import com.norrenia.yscms.app.business.AudioPlayMgr;
import com.norrenia.yscms.app.business.RadioMagrService;
import com.norrenia.yscms.business.LiveEntity;
import com.norrenia.yscms.ui.LiveRadioSubFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The radio tab of the live screen, in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {

	/**
	 * The rule's url(...) builds the exact stream address that the tapped row is expected to send.
	 */
	@Rule
	public StandIn cms = new StandIn();

	private SliderMenuActivity radioTab() throws Exception {
		Intent intent = new Intent(App.getInstance(), SliderMenuActivity.class)
				.putExtra("fragment_name", LiveRadioSubFragment.class.getName()).putExtra("fragment_title", "广播");
		final SliderMenuActivity activity = Robolectric.buildActivity(SliderMenuActivity.class, intent).setup().get();
		// The list carries pull-to-refresh headers, so only the wrapped adapter's count reflects
		// stations. Waiting here means both tests start with the stations already loaded.
		Ui.waitFor("stations", () -> ((HeaderViewListAdapter) stations(activity).getAdapter()).getWrappedAdapter().getCount() > 0);
		return activity;
	}

	private static ListView stations(SliderMenuActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listAudio)).getRefreshableView();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listsTheStations() throws Exception {
		SliderMenuActivity activity = radioTab();
		ListView list = stations(activity);
		assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertNull(activity.findViewById(R.id.fm_volume_btn));
		assertNull(activity.findViewById(R.id.radio_share_view));
		Ui.png(activity, "target/screens/radio-tab.png");
		assertEquals("红河交通音乐广播 FM100.6", ((LiveEntity.LiveChannel) list.getAdapter().getItem(2)).channelName);
	}

	@Test
	public void playsAStationAndPausesIt() throws Exception {
		SliderMenuActivity activity = radioTab();
		String url = cms.url("sites/default/files/radio/fm1006.mp3");
		// ShadowMediaPlayer needs media info for each data source it is asked to prepare, so the
		// stream gets a ten-minute entry before any tap can start playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ListView list = stations(activity);
		list.performItemClick(list.getChildAt(2), 2, 0);

		Intent play = shadowOf(activity).getNextStartedService();
		assertEquals(url, play.getStringExtra("url"));
		// Robolectric records started services without running them, so the captured intent is fed
		// into RadioMagrService by hand before waiting for playback.
		Robolectric.buildService(RadioMagrService.class, play).create().startCommand(0, 1);
		final LiveRadioSubFragment radio = (LiveRadioSubFragment) activity.getSupportFragmentManager().findFragmentByTag("container_frag");
		Ui.waitFor("playing", () -> radio.isPlaying());
		ImageView button = (ImageView) activity.findViewById(R.id.audio_play);
		// The resource a drawable was created from shows the button's state: radio_pause while
		// playing, radio_play once the tap has paused the AudioPlayMgr.
		assertEquals(R.drawable.radio_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		Ui.waitFor("paused", () -> !AudioPlayMgr.getInstance().isPlaying());
		assertEquals(R.drawable.radio_play, shadowOf(button.getDrawable()).getCreatedFromResId());
	}
}
