/*
 * Holds one statistics row exactly as text. Counts and type must be parsed before any arithmetic.
 * name and value can be set but have no getters here.
 */
package com.ds.sm.entity;

/**
 * One row of a course's statistics: its type ("0" to "5"), level text and counts.
 */
public class Joiner {

	/**
	 * Text in "0".."5", not an int, so "10" would sort before "2" as a string.
	 */
	private String type;
	private String levelContent;
	/**
	 * Text; parse it before summing, e.g. with StringUtil.getFloat, which gives a default for bad
	 * input.
	 */
	private String counts;
	private String name;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLevelContent() {
		return levelContent;
	}

	public void setLevelContent(String levelContent) {
		this.levelContent = levelContent;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
