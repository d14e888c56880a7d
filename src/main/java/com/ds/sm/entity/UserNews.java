/*
 * Holds one user news item: poster id, nickname, picture and signature, date and text, news type
 * and id, praise flag and count, a task name, a share picture and sharer id. It also keeps lists
 * of image URLs and praising users. Extending Entity makes it Serializable, and its two ArrayLists
 * of String serialize without extra work. Scalar fields go through getter and setter pairs, while
 * the lists are created empty and grown with addImageView and the setPraise_users overloads.
 */
package com.ds.sm.entity;

import java.util.ArrayList;

/**
 * This class declares no serialVersionUID of its own. Entity's private one does not apply here, so
 * the runtime computes one from this class's shape.
 */
public class UserNews extends Entity {

	private String user_id;
	private String nickname;
	private String picture;
	private String signature;// 个人签名
	private String add_date;
	private String content;
	/**
	 * Created empty, so appends need no null check.
	 */
	private ArrayList<String> imagelist = new ArrayList<String>();
	private String news_type;
	private String is_praise;// 判断是否赞过
	private String praise_num;// 赞的数量
	private String news_id;
	private ArrayList<String> praise_users=new ArrayList<String>();
	private String quest_name;
	private String share_picture;
	private String impression;//第一印象
	private String user_share_id;//分享者id

	public String getUser_share_id() {
		return user_share_id;
	}

	public void setUser_share_id(String user_share_id) {
		this.user_share_id = user_share_id;
	}

	public String getQuest_name() {
		return quest_name;
	}

	public void setQuest_name(String quest_name) {
		this.quest_name = quest_name;
	}

	public String getImpression() {
		return impression;
	}

	public void setImpression(String impression) {
		this.impression = impression;
	}

	public String getShare_picture() {
		return share_picture;
	}


	/**
	 * Returns the live list, so callers that modify it change this object.
	 */
	public ArrayList<String> getPraise_users() {
		return praise_users;
	}

	/**
	 * Appends to the end and replaces nothing already present.
	 */
	public void setPraise_users(String praise_user) {
		this.praise_users.add(praise_user);
	}
	/**
	 * Inserts at the position and shifts later names right: [A, B] with (X, 1) becomes [A, X, B].
	 * The index must be 0 to size, or IndexOutOfBoundsException is thrown. A null Integer throws
	 * NullPointerException on unboxing.
	 */
	public void setPraise_users(String praise_user,Integer index) {
		this.praise_users.add(index, praise_user);
	}

	public void setShare_picture(String share_picture) {
		this.share_picture = share_picture;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAdd_date() {
		return add_date;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNews_type() {
		return news_type;
	}

	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}

	
	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public ArrayList<String> getImagelist() {
		return imagelist;
	}

	/**
	 * Appends one URL; the list keeps the order of the calls.
	 */
	public void addImageView(String url) {
		this.imagelist.add(url);
	}

	/**
	 * Prints only eleven fields, leaving out praise_users, quest_name, share_picture, impression
	 * and user_share_id. The imagelist appears through ArrayList.toString, for example as [a, b].
	 */
	@Override
	public String toString() {
		return "UserNews [user_id=" + user_id + ", nickname=" + nickname
				+ ", picture=" + picture + ", signature=" + signature
				+ ", add_date=" + add_date + ", content=" + content
				+ ", imagelist=" + imagelist + ", news_type=" + news_type
				+ ", is_praise=" + is_praise + ", praise_num=" + praise_num
				+ ", news_id=" + news_id + "]";
	}
	
	

}
