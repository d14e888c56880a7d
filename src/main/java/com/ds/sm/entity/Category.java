/*
 * Serializable category with id, name, description and picture, through Entity.
 */
package com.ds.sm.entity;

public class Category extends Entity{
	public String id;
	public String category_name;
	public String des;
	public String picture;
}
