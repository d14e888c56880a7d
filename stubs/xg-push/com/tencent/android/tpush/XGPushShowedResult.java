/*
 * Stand-in for the XG push SDK (a push notification service), which cannot be had here. Only the
 * members the app calls.
 */
package com.tencent.android.tpush;

/** A notification that was shown. */
public class XGPushShowedResult {

	private final String title;
	private final String content;

	XGPushShowedResult(String title, String content) {
		this.title = title;
		this.content = content;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult [title=" + title + ", content=" + content + "]";
	}
}
