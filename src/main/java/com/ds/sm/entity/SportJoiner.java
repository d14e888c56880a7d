/*
 * Serializable participant entry: id, join date, nickname and picture.
 */
package com.ds.sm.entity;

public class SportJoiner extends Entity{
       private static final long serialVersionUID = 1L;     //实现接口

	public String id;
	public String add_date;
	public String nickname;
	public String picture;
}
