/*
 * One notice item: sender fields, text, date, notice type, image URL, time string and friend news
 * id.
 */
package com.ds.sm.entity;

public class NewsInfo {
    public String user_id;
    public String nickname;
    public String content;
    public String add_date;
    public String notice_type;
    public String user_head_img;
    public String picture;

    public String image_url;
    public String time;
    public String friend_news_id;
}
