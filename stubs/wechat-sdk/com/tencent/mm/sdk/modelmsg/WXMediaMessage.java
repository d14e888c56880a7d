/*
 * Stand-in for the WeChat open SDK (sign-in and sharing through the WeChat app), which cannot be
 * had here. Only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/** What is shared: a title, a description and the shared object (such as a web page). */
public final class WXMediaMessage {

	/** The shared object. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
