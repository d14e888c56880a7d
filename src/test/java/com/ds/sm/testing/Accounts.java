package com.ds.sm.testing;

import android.content.Context;

import com.ds.sm.AppApi;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.util.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs a test user in on the backend stand-in the way WXEntryActivity and WellBeingLoginActivity do
 * (WeChat login, then the CWID's mailed code), and stores what they store. The same unionid gives the
 * same user again, so tests can share accounts. Test helper only.
 */
public final class Accounts {
	/**
	 * Static helpers only; no instances.
	 */
	private Accounts() {
	}

	/** Signs in and makes this the app's current user; returns its user_id. */
	public static String signIn(Context context, String unionid, String nickname, String cwid, String email) throws Exception {
		Map<String, String> login = new HashMap<String, String>();
		login.put("unionid", unionid);
		// Derived from the unionid, so the same account always sends the same openid.
		login.put("openid", "o-" + unionid);
		login.put("nickname", nickname);
		login.put("headimgurl", "http://img.sportsapp.example/wx/runner.png");
		// Posted with client_user_id "0", because no user id exists before the login.
		String userId = new JSONObject(post(AppApi.weixinLogin, "0", login)).getString("user_id");
		// A null cwid skips the company step and stores company_id "0".
		if (cwid != null) {
			Map<String, String> key = new HashMap<String, String>();
			key.put("cwid", cwid);
			key.put("email", email);
			String sent = post(AppApi.sendAccessKey, userId, key);
			if (!sent.equals("1")) throw new IllegalStateException("sendAccessKey answered " + sent);
			List<String> mails = StubBackend.mailbox();
			// The newest mail is taken as this request's, and the code is its third
			// space-separated word. An empty mailbox throws.
			String[] last = mails.get(mails.size() - 1).split(" ");
			key.put("accesskey", last[2]);
			String valid = post(AppApi.validAccessKey, userId, key);
			if (!valid.equals("1")) throw new IllegalStateException("validAccessKey answered " + valid);
		}
		SPUtils.put(context, "userId", userId);
		SPUtils.put(context, "nickname", nickname);
		SPUtils.put(context, "company_id", cwid == null ? "0" : "95");
		SPUtils.put(context, "company_name", cwid == null ? "" : "Example Materials Co.");
		return userId;
	}

	private static String post(String url, String userId, Map<String, String> params) throws Exception {
		// Adds client_user_id to the caller's map.
		params.put("client_user_id", userId);
		return (String) DataService.getInstance().sendMessage(new Message(url, params), true);
	}
}
