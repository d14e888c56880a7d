/*
 * One dated history entry: a total plus six numbered values, all strings.
 */
package com.ds.sm.entity;

public class CervixHistoryInfo {

	public String id;
	public String add_date;
	public String total;
	public String value1;
	public String value2;
	public String value3;
	public String value4;
	public String value5;
	public String value6;
}
