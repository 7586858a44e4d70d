/*
 * Thin static wrappers that pass straight to android.util.Log. d(msg) and saveErrorLogToServer use
 * the fixed UnitDesk tag; the others take the caller's tag.
 */
package com.valvalio.ec.unitdesk.utils;

/**
 * The app's log, over android.util.Log under one tag.
 */
public class Log {
	private static final String TAG = "UnitDesk";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}

	/**
	 * Sends nothing over the network; it only logs the throwable at error level under the app tag.
	 */
	public static void saveErrorLogToServer(Throwable tr) {
		android.util.Log.e(TAG, "error", tr);
	}
}
