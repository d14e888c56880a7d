/*
 * Runs the app's own DataService, NetUtil and JsonRequestWithAuth calls against StubBackend, which
 * is started once for the class. One test goes through the WeChat OAuth sequence (access token,
 * refresh, userinfo) with searchData and checks that an exchanged code yields no refresh token a
 * second time. The other signs in through weixinLogin, reads the user back with a Volley request,
 * uploads an avatar with NetUtil.doPost, and loads the stored picture URL through ImageLoader to
 * compare its size and a pixel.
 */
package com.ds.sm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.ds.sm.AppApi;
import com.ds.sm.entity.Mine;
import com.ds.sm.testing.StubBackend;
import com.ds.sm.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's own network code against the running backend and WeChat sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackendStandInTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() {
		StubBackend.start();
	}

	@Test
	public void weChatWebCallsGoOverTls() throws Exception {
		JSONObject token = get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
				+ "&secret=YOUR_WECHAT_APP_SECRET&code=o_stub_walker:1&grant_type=authorization_code");
		JSONObject refreshed = get("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID"
				+ "&grant_type=refresh_token&refresh_token=" + token.getString("refresh_token"));
		JSONObject info = get("https://api.weixin.qq.com/sns/userinfo?openid=" + refreshed.getString("openid")
				+ "&access_token=" + refreshed.getString("access_token"));
		assertEquals("o_stub_walker", info.getString("openid"));
		assertEquals("Walker", info.getString("nickname"));
		assertTrue(info.getString("unionid").length() > 0);
		assertNotNull(info.getString("country"));
		// The same code a second time must not produce a refresh token.
		JSONObject reused = get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
				+ "&secret=YOUR_WECHAT_APP_SECRET&code=o_stub_walker:1&grant_type=authorization_code");
		assertTrue(reused.isNull("refresh_token"));
	}

	@Test
	public void signedInUserIsReadBackAndItsUploadedAvatarShows() throws Exception {
		Map<String, String> login = new HashMap<String, String>();
		login.put("nickname", "跑者");
		// nanoTime makes the unionid new on each run, so this login always creates a fresh user.
		login.put("unionid", "u-test-" + System.nanoTime());
		login.put("openid", "o-test");
		login.put("headimgurl", "http://img.sportsapp.example/wx/runner.png");
		// A client_user_id of "0" is what Accounts also sends for a first login.
		login.put("client_user_id", "0");
		String answer = (String) DataService.getInstance().sendMessage(new Message(AppApi.weixinLogin, login), true);
		String userId = new JSONObject(answer).getString("user_id");

		List<Mine> mines = userInfo(userId);
		assertEquals("跑者", mines.get(0).nickname);

		// A 16 by 12 image of one colour lets size and a single pixel show the uploaded file came
		// back intact; PNG keeps the colour exact.
		Bitmap avatar = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(0xFF3366CC);
		Map<String, String> data = new HashMap<String, String>();
		data.put("data", "{\"client_user_id\":\"" + userId + "\",\"temptime\":\"" + Utils.getTempTime() + "\"}");
		File file = NetUtil.saveMyBitmap("head.png", avatar);
		// The upload is expected to answer "1".
		assertEquals("1", NetUtil.doPost(AppApi.editUserPicture, data, file));

		String picture = userInfo(userId).get(0).picture;
		Bitmap shown = ImageLoader.getInstance().loadImageSync(picture);
		assertEquals(16, shown.getWidth());
		assertEquals(12, shown.getHeight());
		assertEquals(0xFF3366CC, shown.getPixel(3, 3));
	}

	private JSONObject get(String url) throws Exception {
		// The query is carried in the URL, so the parameter map stays empty.
		return new JSONObject(DataService.getInstance().searchData(new Message(url, new HashMap<String, String>())));
	}

	private List<Mine> userInfo(String userId) throws InterruptedException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_user_id", userId);
		// A one-element array, since the lambdas can only capture effectively final locals; it
		// ends up holding either the list or the Volley error.
		final Object[] got = new Object[1];
		Volley.newRequestQueue(context).add(new JsonRequestWithAuth<List<Mine>>(AppApi.newMines,
				new TypeToken<List<Mine>>() {}.getType(), response -> got[0] = response,
				error -> got[0] = error, params));
		// Volley delivers answers on the main thread, so the looper is idled for up to 1000 rounds
		// of 10 ms.
		for (int i = 0; i < 1000 && got[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The message shows the error when the answer is not a list.
		assertTrue(String.valueOf(got[0]), got[0] instanceof List);
		@SuppressWarnings("unchecked")
		List<Mine> mines = (List<Mine>) got[0];
		return mines;
	}
}
