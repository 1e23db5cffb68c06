/*
 * Checks PictureDir under Robolectric against real folders on the machine running the test. It
 * creates two pictures and one video and registers fake storage figures, then reads the capacity
 * line and both counts. Next it follows the picture row into FileExplor and checks the title and
 * number of rows there. Finally it rebuilds the screen with the card unmounted. The @After hook
 * deletes the created tree so that runs do not see each other's files.
 */
package object.p2pipcam.newactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import object.kaiputewificam.client.R;
import object.p2pipcam.fileexplor.FileExplor;

/** PictureDir counts the fixed folders /sdcard/GD8743/Picture and Video of this machine. */
@RunWith(RobolectricTestRunner.class)
public class PictureDirTest {
	private final File root = new File("/sdcard/GD8743");

	@After
	public void removeFolders() throws Exception {
		try (Stream<java.nio.file.Path> all = Files.walk(root.toPath())) {
			// Files.walk yields each directory before its contents; sorting in reverse puts longer
			// child paths first, so every directory is already empty when its turn to be deleted
			// comes.
			all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		root.getParentFile().delete(); // only when nothing else is there
	}

	private static String text(PictureDir d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void showsCapacityAndCountsAndOpensAFolder() throws Exception {
		new File(root, "Picture").mkdirs();
		new File(root, "Video").mkdirs();
		new File(root, "Picture/a.jpg").createNewFile();
		new File(root, "Picture/b.jpg").createNewFile();
		new File(root, "Video/c.avi").createNewFile();
		// 2 GB in all, 1 GB available, in blocks of ShadowStatFs.BLOCK_SIZE
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (1 << 30) / ShadowStatFs.BLOCK_SIZE * 2,
				(1 << 30) / ShadowStatFs.BLOCK_SIZE, (1 << 30) / ShadowStatFs.BLOCK_SIZE);

		// The mounted state must be set before the activity is built, because it decides between
		// the capacity line and "No SD card".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PictureDir d = Robolectric.buildActivity(PictureDir.class).setup().get();
		// The registered figures are 2^31 bytes total and 2^30 free, shown here as whole
		// gigabytes.
		assertEquals("Total: 2GB, available: 1GB", text(d, R.id.vp_sd));
		assertEquals("Pictures(2)", text(d, R.id.vp_picture));
		assertEquals("Videos(1)", text(d, R.id.vp_video));

		d.findViewById(R.id.pictrue_layout).performClick();
		// The started intent is handed unchanged to FileExplor, so the folder it lists comes only
		// from that intent, giving one row each for a.jpg and b.jpg.
		Intent open = shadowOf(d).getNextStartedActivity();
		ListActivity explor = Robolectric.buildActivity(FileExplor.class, open).setup().get();
		assertEquals("My pictures", explor.getTitle().toString());
		assertEquals(2, explor.getListAdapter().getCount());

		// A new PictureDir is built because the first one was set up while the card was mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		PictureDir none = Robolectric.buildActivity(PictureDir.class).setup().get();
		assertEquals("No SD card", text(none, R.id.vp_sd));
	}
}
