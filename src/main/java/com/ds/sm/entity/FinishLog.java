/*
 * Holds one day's entry of a course's monthly log, with every field as text. month and time can be
 * set but have no getters here.
 */
package com.ds.sm.entity;

/**
 * One day of a course's month log; finish_status is "1", "2" or "3".
 */
public class FinishLog extends Entity {
	/**
	 * Version id used if instances are serialized; changing it makes earlier serialized forms fail
	 * to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String month;
	private String content;
	private String day;
	private String time;
	/**
	 * Kept as text, so it is tested with equals against "1", "2" or "3", not with numeric
	 * comparison.
	 */
	private String finish_status;
	private String target;

	public void setMonth(String month) {
		this.month = month;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFinish_status() {
		return finish_status;
	}

	public void setFinish_status(String finish_status) {
		this.finish_status = finish_status;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
