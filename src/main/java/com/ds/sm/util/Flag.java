/*
 * A single mutable static int shared across the process, starting at 0.
 */
package com.ds.sm.util;

public class Flag {
	public static int flag = 0;
}
