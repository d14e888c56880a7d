/*
 * Per-user item record with finish times and a parameter string.
 */
package com.ds.sm.entity;

public class SportItems {

	public String id;
	public String user_id;
	public String finish_times;
	public String item;
	public String parameter;
}
