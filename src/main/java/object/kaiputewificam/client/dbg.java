/*
 * Static wrappers over android.util.Log. The one-argument forms log under the fixed tag wificam,
 * and the Throwable form logs the exception's text together with its stack trace.
 */
package object.kaiputewificam.client;

import android.util.Log;

/**
 * Debug logging to android.util.Log.
 */
public class dbg {
	private static final String TAG = "wificam";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(Throwable e) {
		Log.e(TAG, e.toString(), e);
	}
}
