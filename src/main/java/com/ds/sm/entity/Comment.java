/*
 * One reply in a thread: writer, replied-to id and name, text, date and picture fields.
 */
package com.ds.sm.entity;

public class Comment {
    public String to_reply_id;
    public String nickname;
    public String reply_name;
    public String content;
    public String add_date;
    public String user_id;
    public String picture;
    
    public String u1_user_head_img;
    public String u1_picture;
}
