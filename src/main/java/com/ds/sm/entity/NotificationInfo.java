/*
 * Has no setters and no constructor arguments, so its fields stay null unless filled reflectively,
 * as Gson does.
 */
package com.ds.sm.entity;

/**
 * A system notification.
 */
public class NotificationInfo {

	private String title;
	private String add_date;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getAdd_date() {
		return add_date;
	}

	public String getContent() {
		return content;
	}
}
