/*
 * Poster's nickname and picture with a tag name and description.
 */
package com.ds.sm.entity;

//社区热门话题
public class HotTopic {
	public String nickname;
	public String picture;
	public String tag_name;
	public String des;

}
