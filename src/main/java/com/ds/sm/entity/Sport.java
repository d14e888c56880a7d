/*
 * Serializable activity record: name, cover, intro, content, type, time zone and end time, join
 * and finish counts, continue counts, prize pool, the join, award and status flags, and a share
 * title, description and URL.
 */
package com.ds.sm.entity;

public class Sport extends Entity{
       private static final long serialVersionUID = 1L;     //实现接口

	public String id;
	public String join_user_num;
	public String activity_time_zone;
	public String status;
	public String content;
	public String type;
	public String activity_name;
	public String cover_picture;
	public String finish_user_num;
	public String intro;
	public String end_time;
	public String continue_num;
	public String prize_pool;
	public String total_continue_num;
	public String is_join;
	public String is_award;
	public String user_status;
	public String result_show;
	public String award_status;

	public String share_title;
	public String share_des;
	public String share_url;
}
