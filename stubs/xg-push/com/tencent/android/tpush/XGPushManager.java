/*
 * Stand-in for the XG push SDK (a push notification service), which cannot be had here. A
 * registration always succeeds: the callback hears the device token on the main thread. Pushes
 * are delivered by broadcasting XGPushBaseReceiver's actions to the app.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

	/** The account the device is registered under; "*" stands for none. */
	private static String account;

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, "*", callback);
	}

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	public static void registerPush(final Context context, String account,
			final XGIOperateCallback callback) {
		XGPushManager.account = account;
		if (callback == null) {
			return;
		}
		final String token = XGPushConfig.getToken(context);
		// onFail is never called here; real registration can fail.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static String getAccount() {
		return account;
	}
}
