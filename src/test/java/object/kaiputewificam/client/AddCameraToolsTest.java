/*
 * Robolectric tests of the tools in AddCameraActivity. They cover QR scanning through
 * CaptureActivity into the DID field, and the Wi-Fi spinner that joins a picked network and stores
 * it in shared preferences. They also cover the check popup that opens the recording lists.
 * Camera, Wi-Fi and connectivity are faked through Robolectric shadows, and results of started
 * activities are passed back by hand.
 */
package object.kaiputewificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import object.p2pipcam.zxingtwodimensioncode.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class AddCameraToolsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow is set per test to supply scan results, connection info and the enabled state.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/** A preview frame (Y plane, then chroma) showing the given text as a QR code, or nothing. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// Size is w*h luminance bytes plus w*h/2 chroma bytes; for 640x480 that is 307200 + 153600
		// = 460800. All bytes start at 0xff, giving a white picture.
		byte[] yuv = new byte[w * h * 3 / 2];
		Arrays.fill(yuv, (byte) 0xff);
		if (text != null) {
			// The writer scales the code to fill w by h. Dark modules become 0 in the luminance
			// bytes only, which are the bytes CaptureActivity decodes.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					if (m.get(x, y)) yuv[y * w + x] = 0;
		}
		return yuv;
	}

	@Test
	public void qrScanFillsTheDid() throws Exception {
		AddCameraActivity a = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		a.findViewById(R.id.scanID).performClick();
		// The scan button must start CaptureActivity for a result. Its intent is kept so the
		// result can be routed back to the same request.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		// Read by reflection because the field is private; the shadow camera supplies the preview
		// size the frames are built for.
		Camera camera = ReflectionHelpers.getField(c.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame decodes to nothing, so the activity must keep running.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		assertFalse(c.get().isFinishing());
		// A frame with a code must finish the activity at once with RESULT_OK. Pausing it
		// afterwards must release the camera.
		shadowOf(camera).invokePreviewCallback(frame("QRCD-123456-XYZAB", size.width, size.height));
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		Intent result = shadowOf(c.get()).getResultIntent();
		c.pause();
		assertTrue(shadowOf(camera).isReleased());

		// Delivers the scan result to the add screen as if CaptureActivity had returned, which
		// must put the text into editDID.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, result);
		assertEquals("QRCD-123456-XYZAB", ((EditText) a.findViewById(R.id.editDID)).getText().toString());
	}

	/**
	 * Returns once Idle.until sees an adapter with exactly count entries, since the spinner's list
	 * may be filled after setup.
	 */
	private static Spinner spinnerWith(AddCameraActivity a, int count) throws InterruptedException {
		Spinner s = (Spinner) a.findViewById(R.id.bingding_wifi_spinner1);
		Idle.until(() -> s.getAdapter() != null && s.getAdapter().getCount() == count);
		return s;
	}

	/**
	 * Selecting a network must open a password dialog. The looper is idled once so the selection
	 * handler runs and the dialog appears, and again so the work from the OK click finishes.
	 */
	private static void pick(AddCameraActivity a, Spinner s, int position, String password) {
		s.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.wifi_pass_editText1)).setText(password);
		d.findViewById(R.id.dialog_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiBindingJoinsThePickedNetwork() throws Exception {
		// Starts with one network in the scan and Wi-Fi reported as connected.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("NetA", "00:00:00:00:00:0a", "", 0, 2412)));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AddCameraActivity a = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		// 3 entries: the prompt, the refresh entry and NetA, so networks start at position 2.
		Spinner s = spinnerWith(a, 3);
		assertEquals("Choose a Wi-Fi network", s.getAdapter().getItem(0));
		assertEquals("Refresh the list", s.getAdapter().getItem(1));

		// The second network shows only after choosing Refresh at position 1, giving 4 entries
		// with NetB at position 3.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("NetA", "00:00:00:00:00:0a", "", 0, 2412),
				ShadowScanResult.newInstance("NetB", "00:00:00:00:00:0b", "", 0, 2412)));
		s.setSelection(1);
		s = spinnerWith(a, 4);
		assertEquals("NetB", s.getAdapter().getItem(3));

		// Picking NetB must store its name, password and spinner position 3, show it as
		// Connecting, and add and enable a configuration whose SSID is in quotes.
		pick(a, s, 3, "netpass1");
		SharedPreferences pre = app.getSharedPreferences("kim.lee", Context.MODE_PRIVATE);
		assertEquals("NetB", pre.getString("wifi_name", null));
		assertEquals("netpass1", pre.getString("wifi_pass", null));
		assertEquals(3, pre.getInt("wifi_id", -1));
		assertEquals("NetB", ((TextView) a.findViewById(R.id.login_wifi_ssid)).getText().toString());
		assertEquals("Connecting", ((TextView) a.findViewById(R.id.login_wifi_state)).getText().toString());
		// The last configured network is the one the pick just added.
		android.net.wifi.WifiConfiguration added = wifi.getConfiguredNetworks().get(wifi.getConfiguredNetworks().size() - 1);
		assertEquals("\"NetB\"", added.SSID);
		assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		// the phone is on the chosen network now: WifiInfo quotes its name
		WifiInfo info = ShadowWifiInfo.newInstance();
		// A fresh screen reads this connection info during setup and must report Connected for the
		// stored network.
		shadowOf(info).setSSID("NetB");
		shadowOf(wifi).setConnectionInfo(info);
		AddCameraActivity next = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		assertEquals("Connected", ((TextView) next.findViewById(R.id.login_wifi_state)).getText().toString());

		// with Wi-Fi off the spinner goes back to the prompt
		wifi.setWifiEnabled(false);
		// Even after a password is entered and OK is pressed, the selection must end at 0 because
		// Wi-Fi is disabled.
		Spinner s2 = spinnerWith(next, 4);
		pick(next, s2, 2, "netpass2");
		assertEquals(0, s2.getSelectedItemPosition());
	}

	@Test
	public void checkPopupOpensEachRecordingList() throws Exception {
		AddCameraActivity a = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		int[] buttons = { R.id.add_check_load, R.id.add_check_phone };
		@SuppressWarnings("unchecked") Class<? extends Activity>[] screens = new Class[] { LoadTfVideoActivity.class, RecordVideoActivity.class };
		// Each pass opens the popup again. Entry 0 must open LoadTfVideoActivity and entry 1
		// RecordVideoActivity, both with tag 1.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btn_check).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(buttons[i]).performClick();
			Intent open = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			assertEquals(1, open.getIntExtra("tag", 0));
			// The opened list is built from the same intent, and its back button must finish it
			// without starting anything else.
			Activity list = Robolectric.buildActivity((Class<Activity>) screens[i], open).setup().get();
			list.findViewById(R.id.back).performClick();
			assertTrue(list.isFinishing());
			assertEquals(null, shadowOf(list).getNextStartedActivity());
		}
	}
}
