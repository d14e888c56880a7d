/*
 * Debug-level logging gated by a static switch, prefixing messages with asterisks.
 */
package com.ds.sm.util;

import android.util.Log;

public class LogUtil {
	public static boolean Debug = true;

	public static void Log(String tag, String msg) {
		if (Debug) {
			Log.d(tag, "**********" + msg);
		}
	}
}
