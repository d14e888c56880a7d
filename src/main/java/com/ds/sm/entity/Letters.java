/*
 * Holds one entry of a message list: the other party's nickname, picture and user id, the message
 * text in two separate fields, a date, a chat session id and a new-message count. Every field is
 * private behind a plain getter and setter pair. None of the accessors checks or copies its value.
 */
package com.ds.sm.entity;

public class Letters {
	private String letter_content;
	private String nickname;
	private String picture;
	private String add_date;
	private String user_id;
	private String content;
	private String chat_session;
	/**
	 * This is the only int field, so it reads 0 when never set, while the String fields read null.
	 */
	private int new_message_num;
	
	
	

	public String getChat_session() {
		return chat_session;
	}

	public void setChat_session(String chat_session) {
		this.chat_session = chat_session;
	}

	public int getNew_message_num() {
		return new_message_num;
	}

	public void setNew_message_num(int new_message_num) {
		this.new_message_num = new_message_num;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getLetter_content() {
		return letter_content;
	}

	public void setLetter_content(String letter_content) {
		this.letter_content = letter_content;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getAdd_date() {
		return add_date;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

}
