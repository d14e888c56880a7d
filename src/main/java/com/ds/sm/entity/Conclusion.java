/*
 * A dated result with a total, six numbered values, and a title, description and URL for sharing.
 */
package com.ds.sm.entity;

public class Conclusion {
	public String add_date;
	public String total;
	public String value1;
	public String value2;
	public String value3;
	public String value4;
	public String value5;
	public String value6;
    public String share_title;
    public String share_des;
    public String share_url;
}
