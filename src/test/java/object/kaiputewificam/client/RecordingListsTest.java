/*
 * Robolectric tests of the two recording-list screens, one over downloaded videos and one over
 * phone recordings. Each test places the same files in emulated external storage. It runs the
 * start screen so the application object holds the play list and the time lists the filter popup
 * needs. Then it opens a list screen and drives it: row text, tapping a row to view a file,
 * filtering by a time window, deleting one row from the context menu and deleting all after a
 * confirmation. Deletes run on AsyncTask's serial executor and report back through the main
 * looper, so the helpers wait on both.
 */
package object.kaiputewificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.zaldefen.app.AppImpl;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordingListsTest {
	/**
	 * Two names fall in the hour the filter picks and one is on a later day; the lists show the
	 * later one first, then the other two newest first.
	 */
	private static final String[] NAMES = { "CAM1_20240105_101010.avi", "CAM1_20240106_111111.avi", "CAM1_20240105_103000.avi" };
	/** A copy of NAMES[0] as a file manager names it: listed last, matched by no time window. */
	private static final String COPY = "CAM1_20240105_101010(1).avi";
	private final AppImpl app = (AppImpl) RuntimeEnvironment.getApplication();

	/**
	 * NAMES[1] goes in a subfolder so the scan must recurse; mkdirs on the subfolder creates the
	 * parent too, and the files are left empty.
	 */
	private static File place(String folder) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		new File(dir, "sub").mkdirs();
		new File(dir, NAMES[0]).createNewFile();
		new File(dir, "sub/" + NAMES[1]).createNewFile();
		new File(dir, NAMES[2]).createNewFile();
		new File(dir, COPY).createNewFile();
		return dir;
	}

	/** The launch fills the play list and the filter's time lists. */
	private static void launch() throws Exception {
		// The start screen launches its next screen only after its scan, so waiting for that
		// launch means the application's lists are filled.
		Idle.started(Robolectric.buildActivity(StartActivity.class).setup().get());
	}

	/**
	 * The activity reads the chosen row from the item's menu info, so the override supplies an
	 * AdapterContextMenuInfo with the row as both position and id.
	 */
	private static RoboMenuItem menuItem(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/**
	 * A row view is built fresh from the adapter, so no layout pass is needed to read its text.
	 */
	private static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Picks a window on 2024-01-05 in the filter popup and presses OK (or "all"). */
	private static void filter(Activity a, int day, int hour, int minute1, int minute2, int button) {
		a.findViewById(R.id.select_shuju).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View p = popup.getContentView();
		// Each pair is a spinner and the index to select. Year index 12 counts twelve years on
		// from the year list's first entry, and month index 0 is the first month. Days start at
		// 01, so day maps to index day - 1. Hour and minute lists start at 00, so their values are
		// their indexes.
		int[][] picks = { { R.id.button_year1, 12 }, { R.id.button_year2, 12 }, { R.id.button_mounth1, 0 },
				{ R.id.button_mouths2, 0 }, { R.id.button_day1, day - 1 }, { R.id.button_day2, day - 1 },
				{ R.id.button_hour1, hour }, { R.id.button_hour2, hour }, { R.id.button_minute1, minute1 },
				{ R.id.button_minute2, minute2 } };
		for (int[] pick : picks) {
			((Spinner) p.findViewById(pick[0])).setSelection(pick[1]);
		}
		// Spinner selections reach their listeners through posted main-looper work, so the looper
		// is idled before the button reads them.
		shadowOf(Looper.getMainLooper()).idle();
		p.findViewById(button).performClick();
		// Both OK and "all" must close the popup.
		assertFalse(popup.isShowing());
	}

	/**
	 * Lays out the list's rows, as a scroll or layout pass does, once the delete worker is done and
	 * before its result reaches the main thread: ListView throws if its adapter's count changed
	 * without a notification.
	 */
	private static void layOutAfterWorker(ListView list) throws InterruptedException {
		// The serial executor runs tasks one at a time in submission order, so this task runs only
		// after the delete worker queued before it has finished.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		// layoutChildren is not public, so it is called by reflection.
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
	}

	/**
	 * A tap must start ACTION_VIEW with type video/avi; the data URI is returned for the caller to
	 * compare with a path.
	 */
	private static String opened(Activity a, ListView list, int position) {
		list.performItemClick(null, position, position);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/avi", view.getType());
		return view.getData().toString();
	}

	/** The filter over the three recordings, then "all". */
	private static void filters(Activity a, ListView all, ListView select) {
		// Minutes 0 to 45 of the picked hour on the first recordings' day keep the two recordings
		// of that hour, shown in the selection list instead of the full one.
		filter(a, 5, 10, 0, 45, R.id.button_ok);
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(View.VISIBLE, select.getVisibility());
		assertEquals(2, select.getAdapter().getCount());
		// A window whose start and end minute are equal still matches NAMES[0], so the end minute
		// counts in full.
		filter(a, 5, 10, 10, 10, R.id.button_ok);
		assertEquals(1, select.getAdapter().getCount());
		assertEquals(NAMES[0], row(select, 0, R.id.file_name));
		// A day with no recording gives a toast instead of rows.
		filter(a, 7, 10, 0, 45, R.id.button_ok);
		assertEquals("No data", ShadowToast.getTextOfLatestToast());
		// "All" ignores the picks and shows the full list again.
		filter(a, 5, 10, 0, 45, R.id.button_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(View.GONE, select.getVisibility());
	}

	/** Deletes the second row, then all after the confirmation. */
	private static void deletes(Activity a, File dir, ListView all) throws Exception {
		// Item id 2 on row 1 deletes that single row, which is NAMES[2] since rows are newest
		// first.
		a.onContextItemSelected(menuItem(2, 1));
		// This must come before the waits below, because idling the looper delivers the worker's
		// result.
		layOutAfterWorker(all);
		Idle.until(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(dir, NAMES[2]).exists());
		// Three rows stay: the other two recordings and COPY.
		assertEquals(3, all.getAdapter().getCount());
		// Item id 3 deletes every row, but only once the confirmation's positive button is
		// pressed.
		a.onContextItemSelected(menuItem(3, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each round idles the looper, which delivers the worker's result and empties the adapter.
		Idle.until(() -> all.getAdapter().getCount() == 0);
		assertFalse(new File(dir, NAMES[0]).exists());
		assertFalse(new File(dir, "sub/" + NAMES[1]).exists());
		// An emptied list is hidden.
		assertEquals(View.GONE, all.getVisibility());
	}

	@Test
	public void downloadedVideosListOpenFilterDeleteAndBack() throws Exception {
		// The files must exist before launch so the start screen's scan finds them.
		File dir = place("wificam/video_load");
		launch();
		LoadTfVideoActivity a = Robolectric.buildActivity(LoadTfVideoActivity.class).setup().get();
		ListView all = (ListView) a.findViewById(R.id.loaded_act_listview);
		ListView select = (ListView) a.findViewById(R.id.loaded_act_listview_select);
		assertEquals(NAMES[1], row(all, 0, R.id.file_name));
		// The file_size view holds the time taken from the file's name.
		assertEquals("2024-01-06 11:11:11", row(all, 0, R.id.file_size));
		assertEquals(NAMES[0], row(all, 2, R.id.file_name));
		assertEquals("file://" + dir + "/" + NAMES[1], opened(a, all, 0));
		filters(a, all, select);

		a.onContextItemSelected(menuItem(2, 1));
		layOutAfterWorker(all);
		Idle.until(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(dir, NAMES[2]).exists());
		// This screen's delete also updates the application's shared lists, which keep their order
		// without the removed name.
		assertEquals("[" + NAMES[1] + ", " + NAMES[0] + ", " + COPY + "]", app.getListPlayNames().toString());
		// NAMES[0] moved from index 2 to 1 after the removal.
		assertEquals(NAMES[0], app.getPlayList().get(1).getDisplayName());
		a.onContextItemSelected(menuItem(3, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The play list empties only once the delete-all worker's result is delivered.
		Idle.until(() -> app.getPlayList().isEmpty());
		assertTrue(app.getListPlayNames().isEmpty());
		// Deleting all also reaches the file in the subfolder.
		assertFalse(new File(dir, "sub/" + NAMES[1]).exists());
		assertEquals(View.GONE, all.getVisibility());

		// Reset so the toast asserted next can come only from the new screen.
		ShadowToast.reset();
		// With every file gone, a fresh screen hides its list and shows the no-downloads toast at
		// once, with no wait.
		LoadTfVideoActivity empty = Robolectric.buildActivity(LoadTfVideoActivity.class).setup().get();
		assertEquals(View.GONE, empty.findViewById(R.id.loaded_act_listview).getVisibility());
		assertEquals("No downloads", ShadowToast.getTextOfLatestToast());
		empty.findViewById(R.id.back).performClick();
		// Back starts the remote playback screen as well as finishing this one.
		assertEquals(PlayBackTFActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
		assertTrue(empty.isFinishing());
	}

	@Test
	public void phoneRecordingsListOpenFilterAndDelete() throws Exception {
		launch();
		// Reset so the awaited toast must be this screen's.
		ShadowToast.reset();
		Robolectric.buildActivity(RecordVideoActivity.class).setup();
		// The phone screen scans in the background, so its empty-folder toast arrives later and is
		// waited for.
		Idle.until(() -> "No video files".equals(ShadowToast.getTextOfLatestToast()));

		// The files are placed only after the first screen, so the second screen's own scan is
		// what finds them.
		File dir = place("GD8743/Video");
		RecordVideoActivity a = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
		ListView all = (ListView) a.findViewById(R.id.loaded_act_listview);
		ListView select = (ListView) a.findViewById(R.id.loaded_act_listview_select);
		// The adapter is set only when that scan's result reaches the main thread.
		Idle.until(() -> all.getAdapter() != null);
		assertEquals(NAMES[1], row(all, 0, R.id.file_name));
		// Row 1 is NAMES[2], the same newest-first order as the downloads screen.
		assertEquals("2024-01-05 10:30:00", row(all, 1, R.id.file_size));
		assertEquals("file://" + dir + "/" + NAMES[1], opened(a, all, 0));
		filters(a, all, select);
		deletes(a, dir, all);
	}
}
