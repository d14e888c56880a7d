/*
 * Minimal id and title pair, both public strings.
 */
package com.ds.sm.entity;

public class Fris {
	public String id;
	public String title;
}
