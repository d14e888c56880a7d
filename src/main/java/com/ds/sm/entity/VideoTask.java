/*
 * Serializable action clip entry: names, pictures, video URL, time, description and elements.
 */
package com.ds.sm.entity;

public class VideoTask extends Entity {

	private static final long serialVersionUID = 1L;
	public String video_name;
	public String action_picture;
	public String action_picture_new1;
	public String action_video_url;
	/**
	 * This is the only int field, and it starts at 1, not 0.
	 */
	public int status = 1;
	public String video_time;
	public String des;
	public String action_name;
	public String elements;


}
