/*
 * Reads and writes single keys of the private "system" shared-preferences file, and a missing
 * boolean reads as false. Each setter commits synchronously, so the value is written when the call
 * returns.
 */
package com.valvalio.ec.unitdesk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values, in one preferences file. A missing string reads as "", a missing int as 0.
 */
public class SystemPreference {
	private static final String NAME = "system";

	/**
	 * Looked up on every call instead of cached; any Context of the app reaches the same file.
	 */
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return get(context).getString(key, "");
	}

	/**
	 * commit() blocks the calling thread until the write finishes, and its success result is
	 * dropped.
	 */
	public static void setString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return get(context).getInt(key, 0);
	}

	public static void setInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static void remove(Context context, String key) {
		get(context).edit().remove(key).commit();
	}
}
