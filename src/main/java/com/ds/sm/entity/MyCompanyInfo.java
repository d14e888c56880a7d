/*
 * Holds one company team with every field as text, as filled by setters. company_id can be set but
 * has no getter here.
 */
package com.ds.sm.entity;

/**
 * A company team: its tag, picture, member count, vigor and whether the user is in it ("1"/"0").
 */
public class MyCompanyInfo {

	private String company_id;
	private String tag_id;
	private String tag_name;
	private String tag_img;
	/**
	 * Member count as text; parse it before comparing, because "9" sorts after "10" as a string.
	 */
	private String ren_num;
	/**
	 * Also text; parse it before using it as a number.
	 */
	private String team_vigor;
	/**
	 * Exactly "1" when the user is in the team and "0" when not; compare with equals.
	 */
	private String is_join;

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getTag_img() {
		return tag_img;
	}

	public void setTag_img(String tag_img) {
		this.tag_img = tag_img;
	}

	public String getRen_num() {
		return ren_num;
	}

	public void setRen_num(String ren_num) {
		this.ren_num = ren_num;
	}

	public String getTeam_vigor() {
		return team_vigor;
	}

	public void setTeam_vigor(String team_vigor) {
		this.team_vigor = team_vigor;
	}

	public String getIs_join() {
		return is_join;
	}

	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}
}
