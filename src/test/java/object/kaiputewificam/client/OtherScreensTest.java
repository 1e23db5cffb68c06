/*
 * Robolectric checks for secondary screens. The settings list opens one sub-screen per row,
 * carrying the current camera's id and name. MyDialog's buttons dismiss it. A configuration
 * change's orientation is rewritten depending on the static SystemValue.PORTRAIT_SCREEN_ON flag. A
 * set of screens launches without finishing. Each activity is built with setup(), which runs
 * create, start and resume before the test touches it.
 */
package object.kaiputewificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.TextView;
import android.zaldefen.app.AppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import object.p2pipcam.newactivity.MyDialog;
import object.p2pipcam.newactivity.SystemInfo;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void settingRowsOpenSubScreensForTheCurrentCamera() {
		// The id and name go into the application object before the settings screen is built, so
		// the extras of every started screen can be compared against them.
		AppImpl app = (AppImpl) RuntimeEnvironment.getApplication();
		app.setDeviceId("TEST-000333-ABCDE");
		app.setDeviceName("admin");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.settinglist);
		String[] labels = { "Wi-Fi", "User", "Date and time" };
		Class<?>[] screens = { SettingWifiActivity.class, SettingUserActivity.class, SettingDateActivity.class };
		// The label, the screen a click starts and that screen's extras are checked per row, so
		// the three arrays must stay index-aligned.
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
			// Position and id both equal the row index; no row view is passed, since the click is
			// identified by its position.
			list.performItemClick(null, i, i);
			Intent open = shadowOf(s).getNextStartedActivity();
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			assertEquals("TEST-000333-ABCDE", open.getStringExtra("cameraid"));
			assertEquals("admin", open.getStringExtra("camera_name"));
		}
		s.findViewById(R.id.back).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void myDialogButtonsDismissAndVideotapeBackCloses() {
		Activity host = Robolectric.buildActivity(VideotapeActivity.class).setup().get();
		// A fresh dialog is made for each button because the click dismisses it; the activity
		// serves as the dialog's window context.
		for (int id : new int[] { R.id.dialog_ok, R.id.dialog_cancle }) {
			MyDialog d = new MyDialog(host, null);
			d.show();
			d.findViewById(id).performClick();
			assertFalse(d.isShowing());
		}
		host.findViewById(R.id.back).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void portraitIsReportedAsLandscapeOnlyWhenPortraitIsOff() {
		SettingDNSActivity a = Robolectric.buildActivity(SettingDNSActivity.class).setup().get();
		try {
			// The flag is static and shared by every test in the JVM, so the finally block leaves
			// it true whatever the assertions do.
			SystemValue.PORTRAIT_SCREEN_ON = false;
			Configuration c = new Configuration(a.getResources().getConfiguration());
			c.orientation = Configuration.ORIENTATION_PORTRAIT;
			// onConfigurationChanged rewrites the orientation of the passed object in place, which
			// is why c itself is read back afterwards.
			a.onConfigurationChanged(c);
			assertEquals(Configuration.ORIENTATION_LANDSCAPE, c.orientation);
			SystemValue.PORTRAIT_SCREEN_ON = true;
			// The previous call turned c to landscape, so it is set back to portrait before the
			// second case.
			c.orientation = Configuration.ORIENTATION_PORTRAIT;
			a.onConfigurationChanged(c);
			assertEquals(Configuration.ORIENTATION_PORTRAIT, c.orientation);
		} finally {
			SystemValue.PORTRAIT_SCREEN_ON = true;
		}
	}

	@Test
	public void blankScreensOpen() {
		Class<?>[] screens = { SettingDNSActivity.class, SettingNetworkActivity.class, SettingPtzActivity.class,
				RemotePictureActivity.class, LocationWifiBingdingActivity.class, PlayActivity.class,
				PlayBackTFActivity.class, LocalVideoListActivity.class, SystemInfo.class };
		for (Class<?> screen : screens) {
			// The cast is unchecked because the array is typed Class<?>; every entry has to be an
			// Activity subclass.
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
			// The class name is the assertion message, so a failure names the screen that finished
			// itself.
			assertFalse(screen.getName(), a.isFinishing());
		}
	}
}
