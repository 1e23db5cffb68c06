/*
 * Robolectric tests of logging in to a camera and of the main mode screen, run against
 * NativeCaller's simulated cameras. They check the status text for a valid DID, an unknown DID and
 * wrong credentials, and that status callbacks go out as broadcasts. They also check that a LAN
 * search lists the simulated camera. Last, they check how MainModelActivity gates its buttons on
 * the connection and handles back and menu.
 */
package object.kaiputewificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.zaldefen.app.AppImpl;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {
	private final AppImpl app = (AppImpl) RuntimeEnvironment.getApplication();

	@Before
	public void cameras() {
		// Every test starts from exactly one simulated camera; a test that needs none clears them
		// again.
		NativeCaller.ClearSimulatedCameras();
		NativeCaller.AddSimulatedCamera("TEST-000111-ABCDE", "Porch", "00:11:22:33:44:55", "127.0.0.1", 8080, "admin", "s3cret");
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the three fields and presses done, which starts a connection attempt with them.
	 */
	private static void login(AddCameraActivity a, String did, String user, String pwd) {
		((EditText) a.findViewById(R.id.editDID)).setText(did);
		((EditText) a.findViewById(R.id.editUser)).setText(user);
		((EditText) a.findViewById(R.id.editPwd)).setText(pwd);
		a.findViewById(R.id.done).performClick();
	}

	@Test
	public void connectShowsStatusSavesFieldsAndOpensPlay() throws Exception {
		AddCameraActivity a = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		login(a, "TEST-000111-ABCDE", "admin", "s3cret");
		// Once Idle.until sees Online, PlayActivity must have been started.
		Idle.until(() -> text(a, R.id.login_textView1).equals("Online"));
		assertEquals(PlayActivity.class.getName(), Idle.started(a).getComponent().getClassName());
		// A successful login records the DID both in SystemValue and in the preferences file.
		assertEquals("TEST-000111-ABCDE", SystemValue.nowDID);
		assertEquals("TEST-000111-ABCDE", app.getSharedPreferences("sam.lee", Context.MODE_PRIVATE).getString("idd", null));

		// every status reaches the screen, and type 0 also goes out as broadcasts
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent status = null, drop = null;
		// Keeps the last broadcast of each action. camera_status_change comes from BridgeService
		// for status type 0, and 2 is the online value.
		for (Intent i : sent) {
			if ("camera_status_change".equals(i.getAction())) status = i;
			if ("drop".equals(i.getAction())) drop = i;
		}
		assertEquals("TEST-000111-ABCDE", status.getStringExtra("cameraid"));
		assertEquals(2, status.getIntExtra("pppp_status", -1));
		assertEquals(2, drop.getIntExtra("ifdrop", -1));

		// A new screen must refill the DID and password that the successful login saved.
		AddCameraActivity again = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		assertEquals("TEST-000111-ABCDE", text(again, R.id.editDID));
		assertEquals("s3cret", text(again, R.id.editPwd));
	}

	@Test
	public void failedLoginsEndOnTheirTextAndEmptyFieldsStartNothing() throws Exception {
		AddCameraActivity a = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		// An unknown DID and a wrong password must each end on their own status text.
		login(a, "NOPE-999999-ZZZZZ", "admin", "s3cret");
		Idle.until(() -> text(a, R.id.login_textView1).equals("Invalid camera ID"));
		login(a, "TEST-000111-ABCDE", "admin", "wrong");
		Idle.until(() -> text(a, R.id.login_textView1).equals("Wrong user name or password"));
		assertEquals(0, NativeCaller.PPPPGetSystemParams("TEST-000111-ABCDE", 13));

		// An empty DID only toasts, and so does an empty user name.
		login(a, "", "admin", "s3cret");
		assertEquals("Enter the camera ID", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.done).performClick(); // the button's tag turns back to idle
		login(a, "TEST-000111-ABCDE", "", "s3cret");
		assertEquals("Enter the user name", ShadowToast.getTextOfLatestToast());
		// The real sleep plus a looper idle give any stray attempt time to run. The status still
		// shows the last failure and no screen has started, so the empty fields started nothing.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wrong user name or password", text(a, R.id.login_textView1));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void lanSearchListsCamerasAndFillsThePick() throws Exception {
		AddCameraActivity a = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		// The search must show a progress dialog first.
		a.findViewById(R.id.btn_searchCamera).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The real sleep and 3 s of looper time together must be enough for the search to end and
		// its result dialog to show.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, shadowOf(found).getAdapter().getCount());
		((EditText) a.findViewById(R.id.editPwd)).setText("old");
		// The password typed just before must be cleared, while the DID and user are filled from
		// the picked camera.
		shadowOf(found).clickOnItem(0);
		assertEquals("TEST-000111-ABCDE", text(a, R.id.editDID));
		assertEquals("admin", text(a, R.id.editUser));
		assertEquals("", text(a, R.id.editPwd));
	}

	@Test
	public void lanSearchWithNoCameraToastsAndSearchesAgain() throws Exception {
		// With no simulated camera the search must end with a toast. ShadowDialog.reset makes sure
		// the dialog checked afterwards is the one from the second search.
		NativeCaller.ClearSimulatedCameras();
		AddCameraActivity a = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		a.findViewById(R.id.btn_searchCamera).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("No camera found on the network", ShadowToast.getTextOfLatestToast());
		ShadowDialog.reset();
		a.findViewById(R.id.btn_searchCamera).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	/**
	 * Sets the device id, user and password on the application object before building
	 * MainModelActivity, which then connects to that DID during setup.
	 */
	private MainModelActivity mainModel(String did) throws Exception {
		app.setDeviceId(did);
		app.setDeviceName("admin");
		app.setDevicePass("s3cret");
		return Robolectric.buildActivity(MainModelActivity.class).setup().get();
	}

	@Test
	public void mainModelCountsDownThenOpensEachMode() throws Exception {
		MainModelActivity m = mainModel("TEST-000111-ABCDE");
		Idle.until(() -> text(m, R.id.textview_showstate).equals("Online"));

		// Button 1 first shows a countdown dialog and starts PlayActivity after it, with the count
		// then reading 1. A second press starts PlayActivity at once.
		m.findViewById(R.id.other_main_button1).performClick();
		TextView count = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.main_mode_dialog_textView1);
		assertEquals(PlayActivity.class.getName(), Idle.started(m).getComponent().getClassName());
		assertEquals("1", count.getText().toString());
		m.findViewById(R.id.other_main_button1).performClick();
		assertEquals(PlayActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// Button 2 starts TF playback after its wait, and button 3 opens the settings screen at
		// once.
		m.findViewById(R.id.other_main_button2).performClick();
		assertEquals(PlayBackTFActivity.class.getName(), Idle.started(m).getComponent().getClassName());
		m.findViewById(R.id.other_main_button3).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainModelOfflineBackAndMenu() throws Exception {
		MainModelActivity m = mainModel("NOPE-999999-ZZZZZ");
		Idle.until(() -> text(m, R.id.textview_showstate).equals("Invalid camera ID"));
		// With the camera not online, each of the three buttons only toasts and no screen starts.
		for (int id : new int[] { R.id.other_main_button1, R.id.other_main_button2, R.id.other_main_button3 }) {
			ShadowToast.reset();
			m.findViewById(id).performClick();
			assertEquals("Connect to the camera first", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(m).getNextStartedActivity());

		// The first back press only warns. The second moves the task to the back instead of
		// finishing the screen.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(m).isTaskMovedToBack());

		// Menu must finish an AddCameraActivity that is already open. It must also show a dialog
		// whose OK button finishes the main screen.
		AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing());
	}
}
