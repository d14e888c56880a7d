/*
 * Holds a user's admin standing as four strings: a company id, a club id, and two flags for
 * club-level and platform-level admin. Each field has a plain getter and setter with no checks.
 */
package com.ds.sm.entity;

public class AdminInfo {

	private String company_id;// 公司id
	/**
	 * The flag is a String, so callers compare its text rather than a boolean.
	 */
	private String is_club_admin;// 是否是社团管理员
	private String is_app_admin;// 是否是平台管理员
	private String club_id;// 社团id
	

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getIs_club_admin() {
		return is_club_admin;
	}

	public void setIs_club_admin(String is_club_admin) {
		this.is_club_admin = is_club_admin;
	}

	public String getIs_app_admin() {
		return is_app_admin;
	}

	public void setIs_app_admin(String is_app_admin) {
		this.is_app_admin = is_app_admin;
	}

	public String getClub_id() {
		return club_id;
	}

	public void setClub_id(String club_id) {
		this.club_id = club_id;
	}


}
