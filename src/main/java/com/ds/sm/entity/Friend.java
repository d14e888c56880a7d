package com.ds.sm.entity;

/**
 * A friend in the @-mention list, sorted by nickname.
 */
public class Friend {

	/**
	 * The mention list sorts on this; there is no setter.
	 */
	private String nickname;

	public String getNickname() {
		return nickname;
	}
}
