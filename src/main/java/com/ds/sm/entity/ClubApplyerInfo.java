/*
 * Public fields for one club applicant and their status string.
 */
package com.ds.sm.entity;

public class ClubApplyerInfo {
	public String realname;
	public String nickname;
	public String picture;
	public String status;
	public String user_id;
}
