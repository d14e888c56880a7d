package com.ds.sm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {

	private static final String API_PATH = "index.php/i/";
	private static final String INTERFACE_SALT = "YOUR_INTERFACE_SALT";

	/**
	 * The text that a request's interfacekey hashes: the endpoint path after index.php/i/ without
	 * its trailing slash, the user id, "temptime", the current time in seconds and the salt.
	 */
	public static String md5Str(String url, Object userId) {
		// For .../index.php/i/user/login/ this leaves "user/login/", and the next step drops the
		// slash.
		String path = url.substring(url.indexOf(API_PATH) + API_PATH.length());
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		// For path user/login, user 42 and second 1000 this gives "user/login42temptime1000"
		// followed by the salt.
		return path + userId + "temptime" + getTempTime() + INTERFACE_SALT;
	}

	/** MD5 of the UTF-8 text, as 32 lower-case hex digits. */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns the signed byte into 0 to 255, so byte -1 becomes 255 and is
				// written "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these are not expected.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The current time in whole seconds, as sent in "temptime". */
	public static String getTempTime() {
		return System.currentTimeMillis() / 1000 + "";
	}

	/** Text to Base64 of its UTF-8 bytes, as posts and notices are sent. */
	public static String encodeContent(String text) {
		try {
			// NO_WRAP keeps the result on one line, without the line breaks that DEFAULT inserts
			// every 76 characters.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 content from the server back to text; text that is not Base64 is shown as it is. */
	public static String decodeContent(String content) {
		if (content == null) {
			return "";
		}
		try {
			// Text made only of Base64 characters, such as "test", is decoded as well and is not
			// returned unchanged.
			return new String(Base64.decode(content, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			return content;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Switches the app's resources to "zh" or "en". */
	public static void updateActivity(Context context, String language) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		// Any value other than "en", null included, selects simplified Chinese.
		config.locale = "en".equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
		// Views inflated after this call use the new locale; views already shown keep their text.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** The type of the active network (ConnectivityManager.TYPE_WIFI, ...), or -1 without one. */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? -1 : info.getType();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isInteger(String str) {
		// Allows one leading sign, so "-12" and "+3" pass while "1.5" and "" fail. There is no
		// range check, so a passing value may still be too large for int.
		return str != null && str.matches("[-+]?\\d+");
	}

	public static boolean isNumeric(String str) {
		// Digits only: no sign, no point, and not empty.
		return str != null && str.matches("\\d+");
	}

	public static int dip2px(Context context, float dpValue) {
		// The + 0.5f rounds positive values; 3 dp at density 1.5 is 4.5, which gives 5.
		return (int) (dpValue * metrics(context).density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * metrics(context).scaledDensity + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int getStatusHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// 0 when the platform has no such dimen.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
