/*
 * Thin wrappers over android.util.Log that write every SDK message at a fixed level under one tag.
 */
package com.peltevel.android.utils;

import android.util.Log;

/**
 * Logs the SDK's messages under one tag.
 */
public class OISlog {
	/**
	 * Filter logcat on this tag to see the SDK's output.
	 */
	private static final String TAG = "OIS";

	public static void v(String message) {
		Log.v(TAG, message);
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}
}
