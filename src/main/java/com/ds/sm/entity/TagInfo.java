/*
 * Only getters, so a tag is fixed once built. The no-argument constructor leaves both fields null
 * for reflective filling, as by Gson.
 */
package com.ds.sm.entity;

/**
 * A #topic#: its id and name.
 */
public class TagInfo {

	private String tag_id;
	private String tag_name;

	public TagInfo() {
	}

	public TagInfo(String tag_id, String tag_name) {
		this.tag_id = tag_id;
		this.tag_name = tag_name;
	}

	public String getTag_id() {
		return tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}
}
