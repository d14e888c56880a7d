/*
 * Stand-in for the XG push SDK (a push notification service), which cannot be had here. A push
 * reaches the app as a broadcast of ACTION_PUSH_MESSAGE (a message, or a notification shown or
 * clicked) or ACTION_FEEDBACK (the result of a registration or tag change); EXTRA_KIND says which
 * callback hears it.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	/** text, showed or clicked; register, unregister, settag or deltag. */
	public static final String EXTRA_KIND = "kind";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_TAG = "tag";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String kind = String.valueOf(intent.getStringExtra(EXTRA_KIND));
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		String tag = intent.getStringExtra(EXTRA_TAG);
		if (kind.equals("text")) {
			onTextMessage(context, new XGPushTextMessage(title, content));
		} else if (kind.equals("showed")) {
			onNotifactionShowedResult(context, new XGPushShowedResult(title, content));
		} else if (kind.equals("clicked")) {
			onNotifactionClickedResult(context, new XGPushClickedResult(title, content));
		} else if (kind.equals("register")) {
			onRegisterResult(context, errorCode, new XGPushRegisterResult(XGPushConfig.getToken(context),
					XGPushManager.getAccount()));
		} else if (kind.equals("unregister")) {
			onUnregisterResult(context, errorCode);
		} else if (kind.equals("settag")) {
			onSetTagResult(context, errorCode, tag);
		} else if (kind.equals("deltag")) {
			onDeleteTagResult(context, errorCode, tag);
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
