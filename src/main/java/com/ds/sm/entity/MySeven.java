/*
 * Serializable task entry: id, name, description, image and finish count; version id fixed.
 */
package com.ds.sm.entity;

//七日集合
public class MySeven extends Entity {
	private static final long serialVersionUID = 5035290874288294159L;
	public String ptrainer_quest_id;
	public String quest_name;
	public String des;
	public String image;
	public String finish_num;
}
