/*
 * One shared friend post: poster, text, image and its height, counts, praise flag, company and
 * share id. It also holds praise and comment lists, which stay null until assigned.
 */
package com.ds.sm.entity;

import java.util.ArrayList;

public class ShareFrDy {
	public String user_friend_news_id ;
	public String user_id ; 
	public String  nickname; 
	public String picture ; 
	public String  content;
	public String add_date ;
	public String image_url ;
	public String praise_num ;
	public ArrayList<Praise> list_Praises ;
	public ArrayList<Comment> list_Comments ;
    public String reply_num;
    public String is_praise;
    public String company;
    public String orginal_url;
    public String   pic_height;
    public String share_id;
}
