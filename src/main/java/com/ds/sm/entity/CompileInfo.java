/*
 * Tag record with id, name, image and a listorder string.
 */
package com.ds.sm.entity;

public class CompileInfo {

	public String tag_id;
	public String tag_name;
	public String tag_img;
	public String listorder;
}
