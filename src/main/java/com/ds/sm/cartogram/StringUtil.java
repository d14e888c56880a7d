/*
 * Parses and formats numbers for the charts; parsing falls back to a default instead of throwing.
 */
package com.ds.sm.cartogram;

import java.text.DecimalFormat;

/**
 * Number parsing and formatting for the charts.
 */
public class StringUtil {

	public static float getFloat(String str, float defValue) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			// Any failure, such as a null string (trim throws) or text like "abc", gives defValue.
			return defValue;
		}
	}

	public static String decimalFormat(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}
}
