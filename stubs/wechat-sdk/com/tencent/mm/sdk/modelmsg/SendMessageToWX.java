/*
 * Stand-in for the WeChat open SDK (sign-in and sharing through the WeChat app), which cannot be
 * had here. Only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Sharing: the message to put into a chat or the Moments, and WeChat's answer. */
public final class SendMessageToWX {

	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		/** Into a chat the user picks in WeChat. */
		public static final int WXSceneSession = 0;
		/** Onto the user's Moments. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return TYPE;
		}
	}
}
