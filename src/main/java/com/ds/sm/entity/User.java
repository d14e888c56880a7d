/*
 * Serializable user entry: id, nickname, picture, signature, finish time and an is_friend flag,
 * all public strings.
 */
package com.ds.sm.entity;

public class User extends Entity{
	private static final long serialVersionUID = 1L;     //实现接口
	
	public String user_id;                              //用户ID
	public String nickname;
	public String picture;
	public String signature;                              //个人签名
	public String finish_time;
	public String  is_friend;
}
