/*
 * Serializable single day of a quest: title, day, video and image URLs, finish count and a list of
 * User entries.
 */
package com.ds.sm.entity;

import java.util.ArrayList;

public class PtrainerGroupQuestDay extends Entity{
    private static final long serialVersionUID = 6320410025113573685L;     //实现接口

    public String id;
    public String title;
    public String day;
    public String video_url;
    public String video_image_url;
    public String video_start_image_url;
    public String finish_num;

    /**
     * Starts null; assign it before iterating.
     */
    public ArrayList<User> users;
}
