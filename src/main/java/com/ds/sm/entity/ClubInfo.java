package com.ds.sm.entity;

/**
 * Counts are stored as strings, so they need parsing before use as numbers.
 */
public class ClubInfo {
	public String id;
	public String club_name;// 社团名称
	public String club_logo;
	public String admin_realname;
	public String is_join;// 是否已加入
	public String ren_num;
	public String tonggao_num;
	public String is_club_admin;// "1" when the user runs the club
	public String des_url;// the club's description page

}
