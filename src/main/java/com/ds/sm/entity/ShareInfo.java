/*
 * Shared post with poster fields and praise data. It also holds two private lists, one of Image
 * and one of User entries. Both lists start empty and grow only through addImage and addImageUrl.
 */
package com.ds.sm.entity;

import java.util.ArrayList;

public class ShareInfo {
    public String user_id;
    public String nickname;
    public String picture;
    public String content;
    public String isPraise;
    public String add_date;

    public String user_friend_news_id;
    public String  praise_num;

    public String share_id;
    
    
    private ArrayList<Image> images = new ArrayList<Image>();
    
    private ArrayList<User> imageUrls = new ArrayList<User>();
    public void addImageUrl(User image){
    	imageUrls.add(image);
    }
    /**
     * Both getters return the live lists, so caller changes affect this object.
     */
    public ArrayList<User> getImageUrls() {
		return imageUrls;
	}
    
	public void addImage(Image image){
    	images.add(image);
    }
    public ArrayList<Image> getImages() {
		return images;
	}
}
