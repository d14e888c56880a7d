/*
 * Robolectric tests of the shared helpers behind requests and stored state. They cover the
 * request-key hashing in Utils, Base64 content encoding, SPUtils typed preferences, lenient
 * StringUtils parsing, ACache object storage and PinyinComparator ordering. The last test sends a
 * StringRequest and DataService.searchData to a local HttpServer that answers with the method and
 * the decoded params.
 */
package com.ds.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.ds.sm.entity.Friend;
import com.ds.sm.entity.MyMines;
import com.ds.sm.entity.ObjectList;
import com.ds.sm.entity.PinyinComparator;
import com.ds.sm.http.StringRequest;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.util.ACache;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.Utils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that every job's requests and stored state rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * SPUtils and ACache store their data under this application context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void requestKeyMatchesTheOneWeixinLoginBuildsByHand() {
		String openid = "o-123";
		String byHand, key;
		long before;
		// The key contains the current time in seconds, so the loop repeats whenever the second
		// changed between reading it and building both hashes.
		do {
			before = System.currentTimeMillis() / 1000;
			byHand = Utils.getMD5Str("user1/weixinLogin" + openid + "temptime" + before
					+ "YOUR_INTERFACE_SALT");
			// md5Str on the full URL is expected to produce the path after /i/, the openid,
			// "temptime", the seconds and the salt text.
			key = Utils.getMD5Str(Utils.md5Str("http://api.example:81/index.php/i/user1/weixinLogin/", openid));
		} while (before != System.currentTimeMillis() / 1000);
		assertEquals(byHand, key);
		// A hex digest has 32 characters.
		assertEquals(32, key.length());
		// Fixes getMD5Str's output for one fixed input.
		assertEquals("202cb962ac59075b964b07152d234b70", Utils.getMD5Str("123"));
		// The overload taking an int is expected to start with the path, then the number, then
		// "temptime".
		String withoutSlash = Utils.md5Str(AppApi.switchLanguage, 7);
		assertTrue(withoutSlash, withoutSlash.startsWith("home1/switchLanguage7temptime"));
	}

	@Test
	public void contentEncodingRoundTripsChineseAndEmoji() {
		String text = "今天跑了5公里 \uD83C\uDFC3 #跑步#";
		String encoded = Utils.encodeContent(text);
		// Only characters of the Base64 alphabet appear.
		assertTrue(encoded.matches("[A-Za-z0-9+/=]+"));
		// Fixes the expected output for a single character.
		assertEquals("5Lit", Utils.encodeContent("中"));
		// The round trip must keep the surrogate pair of the emoji.
		assertEquals(text, Utils.decodeContent(encoded));
	}

	@Test
	public void preferencesAnswerInTheTypeOfTheDefault() {
		// A String, an int and a boolean are stored.
		SPUtils.put(context, "userId", "42");
		SPUtils.put(context, "current_version", 3);
		SPUtils.put(context, "isFirstUSE", false);
		// Each value comes back with the type of the default passed in.
		assertEquals("42", SPUtils.get(context, "userId", "0"));
		assertEquals(3, SPUtils.get(context, "current_version", 1));
		assertEquals(false, SPUtils.get(context, "isFirstUSE", true));
		assertEquals("x", SPUtils.get(context, "sex", "x"));
		assertEquals(0, SPUtils.get(context, "heightCurrentItem", 0));
		SPUtils.remove(context, "userId");
		assertEquals("0", SPUtils.get(context, "userId", "0"));
		// clear() removes every key, so current_version falls back to its default.
		SPUtils.clear(context);
		assertEquals(1, SPUtils.get(context, "current_version", 1));
	}

	@Test
	public void stringConversionsAreLenient() {
		// The casts pick the Object overload.
		assertEquals(73, StringUtils.toInt((Object) "73"));
		assertEquals(0, StringUtils.toInt((Object) null));
		// A decimal string gives 0, not a truncated 73.
		assertEquals(0, StringUtils.toInt((Object) "73.5"));
		// The overload with a default returns that default for text it cannot parse.
		assertEquals(9, StringUtils.toInt(" x", 9));
		assertEquals(1436000000L, StringUtils.toLong("1436000000"));
		assertEquals(0L, StringUtils.toLong(""));
		// Whitespace alone counts as empty.
		assertTrue(StringUtils.isEmpty(" "));
		assertFalse(StringUtils.isEmpty("a"));
		assertTrue(StringUtils.isSuccess("1"));
		assertFalse(StringUtils.isSuccess("0"));
		assertFalse(StringUtils.isSuccess(null));
		assertTrue(Utils.isInteger("-12"));
		assertFalse(Utils.isNumeric("1.5"));
	}

	@Test
	public void cacheKeepsTheHomeListWithItsCourses() {
		ObjectList list = new ObjectList();
		list.picture = "http://img.sportsapp.example/user/1/head.png";
		list.mines = new ArrayList<MyMines>();
		MyMines mine = new MyMines();
		mine.setTitle("Core");
		mine.setPtrainer_quest_id("5");
		list.mines.add(mine);
		// ObjectList and MyMines must be serializable for ACache to keep them.
		ACache.get(context).put(AppApi.SEVENLISTM, list);

		ObjectList read = (ObjectList) ACache.get(context).getAsObject(AppApi.SEVENLISTM);
		assertEquals(list.picture, read.picture);
		assertEquals("Core", read.mines.get(0).getTitle());
		assertEquals("5", read.mines.get(0).getPtrainer_quest_id());
		// An unknown key gives null.
		assertNull(ACache.get(context).getAsObject("nothing"));
	}

	@Test
	public void friendsWithTheSameSymbolNameSortAsEqual() {
		List<Friend> friends = new ArrayList<Friend>();
		for (String name : new String[] { "#", "b", "@", "#", "a", "@" }) {
			// Gson fills Friend from JSON that holds only a nickname.
			friends.add(new Gson().fromJson("{\"nickname\":\"" + name + "\"}", Friend.class));
		}
		assertEquals(0, new PinyinComparator().compare(friends.get(0), friends.get(3)));
		assertEquals(0, new PinyinComparator().compare(friends.get(2), friends.get(5)));
		Collections.sort(friends, new PinyinComparator());
		StringBuilder names = new StringBuilder();
		for (Friend friend : friends) names.append(friend.getNickname());
		// Expected order: the "@" names first, then the letters, then the "#" names.
		assertEquals("@@ab##", names.toString());
	}

	@Test
	public void shortStringRequestPostsAndDataServiceGetsItsParamsWhole() throws Exception {
		// Port 0 makes the system pick a free port on loopback.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// A GET carries its params in the query and a POST in the body; the handler answers
			// with the method and the decoded params.
			String query = exchange.getRequestURI().getRawQuery(); // a GET's params
			byte[] answer = (exchange.getRequestMethod() + " " + URLDecoder.decode(query == null ? body : query, "UTF-8"))
					.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		try {
			// An array, so the lambdas can write the answer.
			final String[] got = new String[1];
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			StringRequest request = new StringRequest(url, response -> got[0] = response,
					error -> got[0] = "error " + error) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("language", "zh");
					map.put("nickname", "跑者");
					return map;
				}
			};
			Volley.newRequestQueue(context).add(request);
			long end = System.currentTimeMillis() + 10000;
			// Volley delivers on the main looper, which Robolectric runs only when idled, so the
			// loop polls for up to 10 seconds.
			while (got[0] == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// A POST with the params in insertion order and an optional trailing &.
			assertTrue(got[0], got[0].matches("POST language=zh&nickname=跑者&?"));
			Map<String, String> get = new LinkedHashMap<String, String>();
			// A space and an & in the value. The handler decodes the whole query, so the expected
			// text shows them as typed.
			get.put("nickname", "跑 者&1");
			assertEquals("GET nickname=跑 者&1", DataService.getInstance().searchData(new Message(url, get)));
		} finally {
			// The server is stopped even when an assertion fails.
			server.stop(0);
		}
	}
}
