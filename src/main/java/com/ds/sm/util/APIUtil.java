/*
 * Reports whether the device's SDK level is at least the given API number.
 */
package com.ds.sm.util;

import android.os.Build;

public class APIUtil {
	public static boolean isSupport(int apiNo) {
		if (Build.VERSION.SDK_INT >= apiNo) {
			return true;
		} else {
			return false;
		}
	}
}
