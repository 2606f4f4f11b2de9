package com.norrenia.yscms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the CMS stand-in on 127.0.0.1, the preferences pointed at it, then
 * the launcher activity and the screen it opens, each saved as a PNG under target/screens.
 * Not a test (its name matches no Surefire pattern): mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AndroidContentNotifications.class)
public class StartApp {

	@Rule
	public StandIn cms = new StandIn();

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is taken; if no launcher activity is declared, get(0) throws and the run
		// stops.
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
		// Building with the launch intent gives the activity the same intent a launcher would
		// send.
		final Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
		Ui.waitFor("the cover", () -> ((ImageView) splash.findViewById(R.id.showAd_back)).getDrawable() != null);
		System.out.println("Started " + cls.getName() + " -> " + Ui.png(splash, "target/screens/start-1-splash.png"));

		// Advances the main looper's fake clock by 2 seconds so messages posted with delays up to
		// that run; the next line expects an activity to have been started by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The activity class comes from the intent's component, so whatever screen the splash
		// chose is the one shown.
		final Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Ui.waitFor("the columns and slides", () -> ((GridView) home.findViewById(R.id.itemGridView)).getCount() > 0
				&& ((TextView) home.findViewById(R.id.commandTitle)).length() > 0);
		// Lets delayed work posted within the next half second run before the screen is captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("Then " + home.getClass().getName() + " -> " + Ui.png(home, "target/screens/start-2-home.png"));
	}
}
