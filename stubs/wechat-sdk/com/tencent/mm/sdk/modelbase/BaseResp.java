/*
 * Stand-in for the WeChat open SDK (sign-in and sharing through the WeChat app), which cannot be
 * had here. Only the members the app calls.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request: its outcome code and the request type it answers. */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public abstract int getType();
}
