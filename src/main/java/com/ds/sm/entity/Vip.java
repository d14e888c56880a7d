/*
 * Title and content with an is_pop flag string.
 */
package com.ds.sm.entity;

public class Vip {
	public String title;
	public String content;
	public String is_pop;
}
