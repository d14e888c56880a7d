/*
 * Staff member's ids, names, team name and picture.
 */
package com.ds.sm.entity;

public class StaffInfo {
    public String user_id;
    public String nickname;
    public String team_name;
    public String realname;
    public String picture;
}
