/*
 * Profile header data: counts, ids, names, picture, follow flag and vigor value, all strings.
 */
package com.ds.sm.entity;

public class UserInfo {
	public String fans_num;// 粉丝数量
	public String attention_num;// 关注数量
	public String user_id;
	public String nickname;
	public String picture;
	public String is_attention;
	public String realname;
	public String vigor_value;
}
