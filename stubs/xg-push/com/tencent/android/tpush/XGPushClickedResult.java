/*
 * Stand-in for the XG push SDK (a push notification service), which cannot be had here. Only the
 * members the app calls.
 */
package com.tencent.android.tpush;

/** A notification that the user opened. */
public class XGPushClickedResult {

	private final String title;
	private final String content;

	XGPushClickedResult(String title, String content) {
		this.title = title;
		this.content = content;
	}

	/** What the user did with the notification: always opened it here. */
	public long getActionType() {
		return 0;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [title=" + title + ", content=" + content + "]";
	}
}
