/*
 * A bound service that registers itself with NativeCaller as the callback target when created. It
 * forwards P2P status and LAN search results to whichever listeners were last set through the
 * static setters. The listeners are static, so they outlive any one service instance, and a screen
 * replaces the previous one by setting its own. A null listener silently drops that callback.
 * Status type 0 is broadcast as well, so a screen without a listener can still follow connection
 * changes.
 */
package object.kaiputewificam.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * Receives the native layer's callbacks and hands them to the screen registered for them.
 */
public class BridgeService extends Service {
	/**
	 * One listener at a time: each set replaces the previous one, and null stops status callbacks
	 * from being forwarded.
	 */
	private static IpcamClientInterface ipcamClientInterface;
	private static AddCameraInterface addCameraInterface;

	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any bind returns, so callbacks aimed at this service can arrive as soon as
		// it exists.
		NativeCaller.PPPPSetCallbackContext(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, and all of them hand back this same service instance.
		return new ControllerBinder();
	}

	public static void setIpcamClientInterface(IpcamClientInterface ipcInterface) {
		ipcamClientInterface = ipcInterface;
	}

	public static void setAddCameraInterface(AddCameraInterface addInterface) {
		addCameraInterface = addInterface;
	}

	/**
	 * Called by the native layer with a P2P status; type 0 is the connection status.
	 */
	public void PPPPMsgNotify(String did, int type, int param) {
		if (ipcamClientInterface != null) {
			ipcamClientInterface.BSMsgNotifyData(did, type, param);
		}
		// The broadcast is sent whether or not a listener is set, and always after the listener
		// has been called.
		if (type == 0) {
			Intent intent = new Intent("camera_status_change");
			intent.putExtra("cameraid", did);
			intent.putExtra("pppp_status", param);
			sendBroadcast(intent);
		}
	}

	/**
	 * Called by the native layer for each camera a LAN search finds.
	 */
	public void SearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {
		if (addCameraInterface != null) {
			addCameraInterface.callBackSearchResultData(cameraType, strMac,
					strName, strDeviceID, strIpAddr, port);
		}
	}

	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1,
				String user2, String pwd2, String user3, String pwd3);
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac,
				String strName, String strDeviceID, String strIpAddr, int port);
	}
}
