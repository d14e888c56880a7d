/*
 * Stand-in for the XG push SDK (a push notification service), which cannot be had here. Only the
 * members the app calls.
 */
package com.tencent.android.tpush;

/** The outcome of a registration with the push service. */
public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
