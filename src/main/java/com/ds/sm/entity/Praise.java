/*
 * Pairs a liker's user id with the nickname shown in a post's list of likes; both are text.
 */
package com.ds.sm.entity;

/**
 * A user who liked a post.
 */
public class Praise {

	private String user_id;
	private String nickname;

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
}
