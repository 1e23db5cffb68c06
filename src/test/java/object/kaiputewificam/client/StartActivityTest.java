/*
 * Checks the launch screen end to end. It scans emulated storage for recordings and fills the
 * application object's play list. It also fills the year, month, day, hour and minute lists the
 * filters use. Then it starts the play screen and finishes.
 */
package object.kaiputewificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.content.Intent;
import android.os.Environment;
import android.zaldefen.app.AppImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void launchFindsRecordingsFillsTimeListsAndOpensPlay() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "wificam/video_load");
		new File(dir, "sub").mkdirs();
		new File(dir, "CAM1_20240105_101010.avi").createNewFile();
		// An upper-case extension inside a subfolder shows that the scan recurses and matches the
		// extension regardless of case.
		new File(dir, "sub/CAM1_20240106_111111.AVI").createNewFile();
		// A file of another type must be skipped, leaving two recordings.
		new File(dir, "notes.txt").createNewFile();

		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = Idle.started(activity);

		assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		AppImpl app = (AppImpl) RuntimeEnvironment.getApplication();
		List<String> names = new ArrayList<String>(app.getListPlayNames());
		// The names are sorted first because the scan's order is not what this test asserts.
		Collections.sort(names);
		assertEquals("[CAM1_20240105_101010.avi, CAM1_20240106_111111.AVI]", names.toString());
		assertEquals(2, app.getPlayList().size());
		// Years run from the list's first entry to the current year inclusive, hence the plus one.
		int years = Calendar.getInstance().get(Calendar.YEAR) - 2012 + 1;
		assertEquals(years, app.getList_year().size());
		assertEquals("2012", app.getList_year().get(0));
		// Months are two-digit strings, from 01 at index 0 to 12 at index 11.
		assertEquals("[01, 12]", "[" + app.getList_mouth().get(0) + ", " + app.getList_mouth().get(11) + "]");
		assertEquals(31, app.getList_day().size());
		assertEquals("00", app.getList_hour().get(0));
		assertEquals(24, app.getList_hour().size());
		assertEquals("59", app.getList_minute().get(59));
		assertEquals(60, app.getList_minute().size());
	}
}
