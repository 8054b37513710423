/*
 * Follows the launch chain from the manifest's launcher intent. Each loop builds the named
 * activity with the intent that started it, prints its name, lets 3 s of main-looper time pass and
 * takes the next started intent. The walk ends when a screen starts nothing within those 3 s, so a
 * screen that moves on only after longer stops it there.
 */
package es.privotix.david.cardescoba;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the program the way Android does, under Robolectric: the manifest's launcher activity,
 * then each screen that the one before starts, letting 3 s of the main thread's time pass on each
 * (the splash waits 2 s). It prints every screen it reaches.
 * Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// A null launch intent, or no next started intent, ends the walk.
		while (intent != null) {
			Class<? extends Activity> screenClass =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Passing the intent keeps the extras each screen was started with.
			Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
			System.out.println("Screen reached: " + screen.getClass().getSimpleName());
			// 3 s covers the splash's 2 s wait.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			intent = Shadows.shadowOf(screen).getNextStartedActivity();
		}
	}
}
