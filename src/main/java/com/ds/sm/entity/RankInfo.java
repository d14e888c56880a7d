/*
 * Holds one ranking row as text: user id, avatar picture, nickname and the ranked value.
 */
package com.ds.sm.entity;

/**
 * One row of a ranking: the user and the value ranked.
 */
public class RankInfo {

	private String user_id;
	private String picture;
	private String nickname;
	/**
	 * The ranked value as text; parse it before comparing, since "9" sorts after "10" as a string.
	 */
	private String kilo;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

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

	public String getKilo() {
		return kilo;
	}

	public void setKilo(String kilo) {
		this.kilo = kilo;
	}
}
