/*
 * Stand-in for the WeChat open SDK (sign-in and sharing through the WeChat app), which cannot be
 * had here. Only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/** A shared link. */
public final class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
