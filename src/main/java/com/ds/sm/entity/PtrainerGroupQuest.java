/*
 * Serializable quest record: title, images, join and user counts, trainer, money, day, status,
 * source and lock fields.
 */
package com.ds.sm.entity;

public class PtrainerGroupQuest extends Entity {
	private static final long serialVersionUID = 1L;    //实现接口
	public String title;
	public String image1;
	public String id;
	public String join_num;
	public String type;
	public String user_num;
	public String image_url;
	public String trainer;
	public String money;
	public String video_image_url;
	public String day;
	public String add_date;
	public String status;
	public String source;
	public String charging_lock;
	public String lock_notice;
	/**
	 * This is the only field with a default: kaluli is "1", not null, until overwritten.
	 */
	public String kaluli = "1";
}
