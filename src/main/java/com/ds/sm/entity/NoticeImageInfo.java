/*
 * Holds one announcement picture's id, full image and thumbnail. It implements Serializable, so
 * instances can be put in an Intent extra or a Bundle.
 */
package com.ds.sm.entity;

import java.io.Serializable;

/**
 * A picture of an announcement, with its thumbnail.
 */
public class NoticeImageInfo implements Serializable {
	/**
	 * Fixed version id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String notice_image;
	private String thumb_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNotice_image() {
		return notice_image;
	}

	public void setNotice_image(String notice_image) {
		this.notice_image = notice_image;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
}
