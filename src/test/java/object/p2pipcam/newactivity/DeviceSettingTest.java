/*
 * Drives the device Wi-Fi settings screen and the settings menu under Robolectric against the
 * simulated cameras of NativeCaller. The first test fakes the phone's current Wi-Fi and logs a
 * simulated camera in, then builds DeviceSetting. It submits the form several times to check each
 * validation message, the successful change of the camera's access point, and the failure once the
 * reboot has dropped the session. It ends by checking both ways back to Setting. The second test
 * clicks each row of Setting and checks which activity it starts. The static camera registry and
 * SystemValue.nowDID are set before the activity is built.
 */
package object.p2pipcam.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import object.kaiputewificam.client.R;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {

	/**
	 * Types the three strings exactly as given, spaces kept, and clicks confirm, so each call is
	 * one submit attempt whose outcome the caller reads from the latest toast or dialog.
	 */
	private static void enter(DeviceSetting d, String ssid, String pwd, String again) {
		((EditText) d.findViewById(R.id.set_ssid)).setText(ssid);
		((EditText) d.findViewById(R.id.set_ssid_new)).setText(pwd);
		((EditText) d.findViewById(R.id.set_ssid_new_confire)).setText(again);
		d.findViewById(R.id.deviceset_confire).performClick();
	}

	@Test
	public void validatesThenSetsTheCameraApAndReboots() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		// The shadow WifiManager now reports this connection, and the SSID field is expected to
		// start out filled with "HomeNet" once the screen is built.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		NativeCaller.SimulatedCamera camera = NativeCaller.AddSimulatedCamera("TEST-000222-ABCDE", "Yard",
				"00:11:22:33:44:66", "127.0.0.1", 8080, "admin", "pw");
		// StartPPPP logs in on its own thread, so the loop polls PPPPGetSystemParams, which gives
		// 1 only once the session is online, for at most 200 × 10 ms = 2 s before giving up.
		NativeCaller.StartPPPP(camera.did, "admin", "pw");
		for (int i = 0; i < 200 && NativeCaller.PPPPGetSystemParams(camera.did, 13) == 0; i++) {
			Thread.sleep(10);
		}
		SystemValue.nowDID = camera.did;

		DeviceSetting d = Robolectric.buildActivity(DeviceSetting.class).setup().get();
		assertEquals("HomeNet", ((EditText) d.findViewById(R.id.set_ssid)).getText().toString());
		// Two spaces count as an empty SSID, so the SSID is trimmed before the empty check.
		enter(d, "  ", "abcdefgh", "abcdefgh");
		assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
		// "short" has 5 characters, under the 8 the screen demands.
		enter(d, "CamAP", "short", "short");
		assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
		// Both entries are 8 characters long and differ only in the last one, so only the match
		// check can reject them.
		enter(d, "CamAP", "abcdefgh", "abcdefgX");
		assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());

		// The camera receives "CamAP" and "abcdefgh", so both the SSID and the first password are
		// trimmed before the match check and before they are sent.
		enter(d, " CamAP ", "abcdefgh ", "abcdefgh");
		assertEquals("CamAP", camera.apSsid);
		assertEquals("abcdefgh", camera.apPwd);
		assertEquals("Wi-Fi set, the camera restarts", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// the reboot ended the session, so the camera is offline now
		enter(d, "CamAP2", "abcdefgh", "abcdefgh");
		// SetAPParam in the simulation gives 0 for a camera that is not online, and the screen
		// shows that as this failure dialog.
		assertEquals("Setting the Wi-Fi failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		d.findViewById(R.id.info_back).performClick();
		// The back button starts Setting and finishes this screen.
		assertEquals(Setting.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
		// A second DeviceSetting is needed because d is already finishing; the hardware back key
		// must lead to Setting as well.
		DeviceSetting d2 = Robolectric.buildActivity(DeviceSetting.class).setup().get();
		d2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Setting.class.getName(), shadowOf(d2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingRowsOpenTheirScreensAndBackCloses() {
		// Each row is clicked on its own freshly built Setting, so each check reads only the start
		// caused by its own click.
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		s.findViewById(R.id.device_setting).performClick();
		assertEquals(DeviceSetting.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		Setting s2 = Robolectric.buildActivity(Setting.class).setup().get();
		s2.findViewById(R.id.system_info).performClick();
		assertEquals(SystemInfo.class.getName(), shadowOf(s2).getNextStartedActivity().getComponent().getClassName());
		// SystemInfo is only built, to show that it sets up without error; nothing is asserted
		// about it.
		Robolectric.buildActivity(SystemInfo.class).setup();
		Setting s3 = Robolectric.buildActivity(Setting.class).setup().get();
		s3.findViewById(R.id.info_back).performClick();
		assertTrue(s3.isFinishing());
	}
}
