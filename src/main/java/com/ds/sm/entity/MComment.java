/*
 * Holds one feed item with its reactions: poster fields, text, date, news type and id, praise flag
 * and count, a task name, share details, and two lists of image URLs and praising users. Scalar
 * fields use getter and setter pairs. The two lists have no setters; they are filled through
 * addImageView and the two setPraise_users overloads. Their getters return the live lists, so
 * callers can also change them directly.
 */
package com.ds.sm.entity;

import java.util.ArrayList;

public class MComment {

	private String user_id;
	private String nickname;
	private String picture;
	private String add_date;
	private String content;
	private String news_type;
	private String is_praise;// 判断是否赞过
	private String praise_num;// 赞的数量
	private String news_id;
	private String quest_name;
	/**
	 * Created empty here, so addImageView can append at once without a null check.
	 */
	private ArrayList<String> imagelist = new ArrayList<String>();
	private String s;
	/**
	 * Also created empty, so both setPraise_users overloads can add to it immediately.
	 */
	private ArrayList<String> praise_users=new ArrayList<String>();
	private String friendNewsId;//好友动态的id
	private String signature;//心绪
	private String impression;//第一印象
	private String user_share_id;//分享者id
	private String share_picture;

	
	
	
	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_date() {
		return add_date;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getFriendNewsId() {
		return friendNewsId;
	}

	public void setFriendNewsId(String friendNewsId) {
		this.friendNewsId = friendNewsId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getImpression() {
		return impression;
	}

	public void setImpression(String impression) {
		this.impression = impression;
	}

	public String getUser_share_id() {
		return user_share_id;
	}

	public void setUser_share_id(String user_share_id) {
		this.user_share_id = user_share_id;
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

	public String getShare_picture() {
		return share_picture;
	}

	public void setShare_picture(String share_picture) {
		this.share_picture = share_picture;
	}

	public String getQuest_name() {
		return quest_name;
	}

	public void setQuest_name(String quest_name) {
		this.quest_name = quest_name;
	}

	/**
	 * Returns the live list, so caller changes show up in this object.
	 */
	public ArrayList<String> getImagelist() {
		return imagelist;
	}

	/**
	 * Appends one URL at the end. ArrayList accepts duplicates and null, so both are kept as
	 * given.
	 */
	public void addImageView(String url) {
		this.imagelist.add(url);
	}

	public ArrayList<String> getPraise_users() {
		return praise_users;
	}

	/**
	 * Despite the set prefix, this appends one user to the end and replaces nothing.
	 */
	public void setPraise_users(String praise_user) {
		this.praise_users.add(praise_user);
	}
	/**
	 * Inserts at index and shifts later entries right. For example, adding X at 0 to [A, B] gives
	 * [X, A, B]. An index below 0 or above size throws IndexOutOfBoundsException, and a null
	 * Integer throws NullPointerException when unboxed.
	 */
	public void setPraise_users(String praise_user,Integer index) {
		this.praise_users.add(index, praise_user);
	}

}
