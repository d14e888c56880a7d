/*
 * Serializable picture entry: original URL, thumbnail URL and height as text.
 */
package com.ds.sm.entity;

public class Image extends Entity{
       private static final long serialVersionUID = 1L;     //实现接口
	
	 public String original_url ;
	 public String thumb_url ;
	 public String pic_height ;
}
