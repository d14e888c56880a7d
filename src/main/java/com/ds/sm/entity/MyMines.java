/*
 * Holds one course from the user's own list as text fields. It implements Serializable, so a list
 * of these can be written out and read back for offline use.
 */
package com.ds.sm.entity;

import java.io.Serializable;

/**
 * One course in the user's own list on the home screen; cached for offline use.
 */
public class MyMines implements Serializable {
	/**
	 * Fixed version id; keeping it lets a cache written earlier still load after compatible field
	 * changes, and changing it makes old caches fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ptrainer_quest_id and collect_quest_id are separate fields; the class keeps no link between
	 * them.
	 */
	private String ptrainer_quest_id;
	private String title;
	private String collect_quest_id;
	private String image_url;
	/**
	 * Stored as given; no field is checked, so nulls pass through to callers.
	 */
	private String video_delete_prefix;

	public String getPtrainer_quest_id() {
		return ptrainer_quest_id;
	}

	public void setPtrainer_quest_id(String ptrainer_quest_id) {
		this.ptrainer_quest_id = ptrainer_quest_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCollect_quest_id() {
		return collect_quest_id;
	}

	public void setCollect_quest_id(String collect_quest_id) {
		this.collect_quest_id = collect_quest_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getVideo_delete_prefix() {
		return video_delete_prefix;
	}

	public void setVideo_delete_prefix(String video_delete_prefix) {
		this.video_delete_prefix = video_delete_prefix;
	}
}
