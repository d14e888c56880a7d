/*
 * Image URL with its company and friend news id.
 */
package com.ds.sm.entity;

public class Photo {
    public String company;
    public String image_url;
    public String user_friend_news_id;
}
