/*
 * Serializable video record: title, description, trainer, images, background music, watch time,
 * finish count, kaluli and total length. It also holds share image and URL, a trainer description,
 * and a title, description and URL for the finish screen.
 */
package com.ds.sm.entity;

public class VideoDetails extends Entity{
    private static final long serialVersionUID = 1L;     //实现接口

	public String id;
	public String des;
	public String title;
	public String trainer;
	public String image_url;
	public String video_start_image_url;
	public String video_start_image_url_new;
	public String bg_music;
	public String watch_time;
	public String finish_num;
	public String kaluli;
	public String total_video_time;
	public String weixin_share_image_url;
	public String share_url;
	public String ptrainer_des;

	public String finish_show_title;
	public String finish_show_des;
	public String finish_share_url;
	
}
