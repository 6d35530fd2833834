package com.welrerio.ge.util;

import android.util.Log;

/**
 * Log lines of the download module, written through android.util.Log.
 */
public class MMYLog {

	public static void i(String tag, String mess) {
		Log.i(tag, mess);
	}

	public static void e(String tag, Throwable t) {
		// A throwable without a message is logged with the text "null".
		Log.e(tag, String.valueOf(t.getMessage()), t);
	}
}
