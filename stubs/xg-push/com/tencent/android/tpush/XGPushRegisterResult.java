/*
 * Stand-in for the XG push SDK (a push notification service), which cannot be had here. Only the
 * members the app calls.
 */
package com.tencent.android.tpush;

/** The outcome of a registration: the device token and the account. */
public class XGPushRegisterResult {

	private final String token;
	private final String account;

	XGPushRegisterResult(String token, String account) {
		this.token = token;
		this.account = account;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
	}
}
