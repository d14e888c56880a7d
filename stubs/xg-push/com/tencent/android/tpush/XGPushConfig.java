/*
 * Stand-in for the XG push SDK (a push notification service), which cannot be had here. Only the
 * members the app calls.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Push settings and this installation's device token. */
public class XGPushConfig {

	/** The stand-in logs nothing, in either mode. */
	public static void enableDebug(Context context, boolean enable) {
	}

	/** A token made once for this installation and kept in its own preferences. */
	public static String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("stub_xg_push", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		// Made locally here, not issued by the push service.
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
