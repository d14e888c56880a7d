/*
 * Stand-in for the WeChat open SDK (sign-in and sharing through the WeChat app), which cannot be
 * had here. Only the members the app calls.
 */
package com.tencent.mm.sdk.modelbase;

/** A request that the app sends to WeChat. */
public abstract class BaseReq {

	public abstract int getType();
}
