/*
 * Serializable user entry with nickname, picture and an is_friend flag string.
 */
package com.ds.sm.entity;

//粉丝和关注
public class FansAttention extends Entity{
	public String user_id;
	public String nickname;
    public String picture;
    public String is_friend;
}
