/*
 * Wraps the application-level WifiManager. An instance method copies the SSIDs from the last scan,
 * and a static check combines the Wi-Fi radio state with the connectivity state. Neither method
 * starts a new scan.
 */
package object.p2pipcam.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's Wi-Fi scan results and state.
 */
public class WifiSetting {
	private WifiManager wifiManager;

	public WifiSetting(Context context) {
		// Taken from the application context, so the manager does not hold a reference to the
		// calling activity.
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Returns a new list of the SSIDs in the last scan results; callers may change it.
	 */
	public List<String> getScanSSIDResult() {
		List<String> ssids = new ArrayList<String>();
		List<ScanResult> results = wifiManager.getScanResults();
		// A null scan list gives an empty list. Several access points with the same SSID each add
		// an entry, so duplicates are kept.
		if (results != null) {
			for (ScanResult result : results) {
				ssids.add(result.SSID);
			}
		}
		return ssids;
	}

	/**
	 * True when Wi-Fi is on and the phone is connected through it.
	 */
	public static boolean isWiFiActive(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Both parts must hold: with the radio off this returns false even if a connected Wi-Fi
		// NetworkInfo exists.
		return wm.isWifiEnabled() && info != null && info.isConnected();
	}
}
