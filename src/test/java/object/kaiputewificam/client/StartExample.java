/*
 * Prints the launch's outcome instead of asserting it: the short name of the screen reached, and
 * the count and display names of the recordings found. Only regular files at the top of the given
 * folder are copied, so its subfolders are left out. The launch itself works the same as under the
 * tests.
 */
package object.kaiputewificam.client;

import android.content.Intent;
import android.os.Environment;
import android.zaldefen.app.AppImpl;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches StartActivity as the launcher would and prints what it did. The
 * files of the folder named by -Drecordings are placed in the emulated storage's
 * wificam/video_load first, as a phone's storage would hold them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		File target = new File(Environment.getExternalStorageDirectory(), "wificam/video_load");
		target.mkdirs();
		// With no property set, nothing is copied and the launch sees an empty folder.
		String recordings = System.getProperty("recordings", "");
		// listFiles gives null for a missing path or a non-folder, which the check below treats as
		// nothing to copy.
		File[] files = recordings.isEmpty() ? null : new File(recordings).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					// Files.copy without options throws if a file of that name already exists in
					// the target.
					Files.copy(f.toPath(), new File(target, f.getName()).toPath());
				}
			}
		}
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Waiting for the next screen makes sure the background scan finished before the play list
		// is read.
		Intent next = Idle.started(activity);
		AppImpl app = (AppImpl) RuntimeEnvironment.getApplication();
		System.out.println("Launch reached " + next.getComponent().getShortClassName());
		System.out.println("Recordings found: " + app.getPlayList().size());
		for (MovieInfo info : app.getPlayList()) {
			System.out.println("  " + info.getDisplayName());
		}
	}
}
