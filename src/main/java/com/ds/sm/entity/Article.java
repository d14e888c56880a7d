/*
 * Public-field record of an article's id, title and link URL.
 */
package com.ds.sm.entity;

public class Article {
	public String id;
	public String title;
	public String link_url;
}
