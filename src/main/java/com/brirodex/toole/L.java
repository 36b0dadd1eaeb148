/*
 * Logs info lines under one tag, a null message as the text "null".
 */
package com.brirodex.toole;

import android.util.Log;

/**
 * The app's log.
 */
public class L {

	private static final String TAG = "brirodex";

	public static void i(String msg) {
		Log.i(TAG, msg == null ? "null" : msg);
	}
}
