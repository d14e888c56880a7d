package com.ds.sm.util;

import java.util.regex.Pattern;

/**
 * Lenient conversions of the text values that the server and the preferences hold.
 */
public class StringUtils {

	/** An @nickname mention or a #topic# in a post's text. */
	public static final Pattern MENTION_URL = Pattern.compile("@[^\\s@#:]+|#[^#]+#");

	public static int toInt(Object obj) {
		// null gives 0, and so does text that is not a whole int, such as "1.5" or a number too
		// large.
		return obj == null ? 0 : toInt(obj.toString(), 0);
	}

	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long toLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isEmpty(String str) {
		// Blank text and the word "null" in any case count as empty.
		return str == null || str.trim().length() == 0 || str.equalsIgnoreCase("null");
	}

	/** The server answers "1" when an action succeeded. */
	public static boolean isSuccess(String result) {
		return result != null && result.trim().equals("1");
	}
}
