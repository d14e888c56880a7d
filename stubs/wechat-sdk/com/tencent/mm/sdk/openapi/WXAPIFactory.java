/*
 * Stand-in for the WeChat open SDK (sign-in and sharing through the WeChat app), which cannot be
 * had here. It plays the WeChat app's part: a sign-in request is answered at once, as if the user
 * had agreed, by starting the app's <package>.wxapi.WXEntryActivity with a fresh authorisation
 * code; a share request likewise, as if the message had been sent. The code names the stand-in WeChat account that signs in: the system property
 * stub.wechat.openid, or the sign-in web API stand-in's default account when it is not set.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

	static final String EXTRA_TYPE = "stub.wechat.type";
	static final String EXTRA_ERR_CODE = "stub.wechat.errCode";
	static final String EXTRA_CODE = "stub.wechat.code";

	/**
	 * appId and checkSignature are ignored here, unlike the real SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext());
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		/**
		 * Always true here; the real SDK reports whether the WeChat app is installed.
		 */
		public boolean isWXAppInstalled() {
			return true;
		}

		public boolean sendReq(BaseReq req) {
			if (req.getType() == SendMessageToWX.TYPE) {
				return answer(SendMessageToWX.TYPE, null);
			}
			if (req.getType() != SendAuth.TYPE) {
				return false;
			}
			String account = System.getProperty("stub.wechat.openid");
			return answer(SendAuth.TYPE, (account == null ? "" : account + ":") + UUID.randomUUID());
		}

		private boolean answer(int type, String code) {
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, type);
			intent.putExtra(EXTRA_ERR_CODE, 0);
			intent.putExtra(EXTRA_CODE, code);
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == SendMessageToWX.TYPE) {
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
			if (type != SendAuth.TYPE) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
			resp.code = intent.getStringExtra(EXTRA_CODE);
			handler.onResp(resp);
			return true;
		}
	}
}
