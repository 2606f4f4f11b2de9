package com.norrenia.yscms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrenia.yscms.app.act.AboutActivity;
import com.norrenia.yscms.ui.SubSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public StandIn cms = new StandIn();

	/**
	 * Runs the full create/start/resume sequence, so the views are inflated and their listeners
	 * set before a test touches them.
	 */
	private static SubSettingActivity open() {
		return Robolectric.buildActivity(SubSettingActivity.class).setup().get();
	}

	@Test
	public void movingTheFontBarRestartsTheScreenAtThatSizeWithTheFontsScaled() {
		SubSettingActivity settings = open();
		SeekBar bar = (SeekBar) settings.findViewById(R.id.fontsize_seek_bar);
		// A fresh screen starts at 50, so the move to 75 below is a real change.
		assertEquals(50, bar.getProgress());
		// The listener is called directly rather than by dragging the bar; the change is flagged
		// as from the user, then the touch ends, and the restart is checked only after both calls.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 75, true);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(settings.isFinishing());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(SubSettingActivity.class.getName(), restart.getComponent().getClassName());

		// The restart intent is passed back in, so any extras it carries reach the new instance.
		SubSettingActivity again = Robolectric.buildActivity(SubSettingActivity.class, restart).setup().get();
		assertEquals(75, ((SeekBar) again.findViewById(R.id.fontsize_seek_bar)).getProgress());
		// Progress 75 must give a font scale of 1.1, allowing an error of 0.001.
		assertEquals(1.1f, again.getResources().getConfiguration().fontScale, 0.001f);
	}

	@Test
	public void thePushSwitchKeepsItsStateAcrossARestart() {
		SubSettingActivity settings = open();
		assertTrue(settings.findViewById(R.id.setting_push_btn).isSelected());
		settings.findViewById(R.id.setting_push_btn).performClick();
		// open() builds a second activity, so the switch being off here shows the click's state
		// was stored.
		assertFalse(open().findViewById(R.id.setting_push_btn).isSelected());
	}

	@Test
	public void aboutShowsTheAppsVersion() {
		SubSettingActivity settings = open();
		settings.findViewById(R.id.setting_about_layout).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// Only the end of the text is checked, so whatever precedes the version label may change.
		assertTrue(((TextView) about.findViewById(R.id.about_tail_tv)).getText().toString().endsWith("版本号:1.0.27428"));
	}

	@Test
	public void logoutLeavesNobodyLoggedIn() throws Exception {
		App.getInstance().getApi().getAccountApi().login("lisi", "ls123456");
		open().findViewById(R.id.setting_exist_btn).performClick();
		assertNull(App.getInstance().getCurrentAccount());
	}
}
