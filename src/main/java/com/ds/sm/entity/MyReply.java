/*
 * Reply entry tying a user and image URL to a friend news id.
 */
package com.ds.sm.entity;

public class MyReply {
    public String user_id;
    public String image_url;
    public String nickname;
    public String picture;
    public String add_date;
    public String friend_news_id;
}
