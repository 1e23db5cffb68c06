/*
 * Polls a condition from a Robolectric test, running queued main-looper work before each check so
 * results posted by background threads are delivered; started builds on it to wait for an activity
 * launch.
 */
package object.kaiputewificam.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Idles the main looper while the app's own threads work, for at most 20 s. */
final class Idle {
	static void until(BooleanSupplier done) throws InterruptedException {
		// 800 rounds with a 25 ms sleep bound the wait at about 20 s.
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** The next screen the activity starts. */
	static Intent started(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
