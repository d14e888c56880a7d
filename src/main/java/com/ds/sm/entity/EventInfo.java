/*
 * Event record: title, content, image, start and end dates, and reward with type.
 */
package com.ds.sm.entity;

public class EventInfo {

	public String id;
	public String reward;
	public String start_date;
	public String end_date;
	public String reward_type;
	public String content;
	public String event_img;
	public String title;
}
