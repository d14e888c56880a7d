package com.ds.sm.dialog;

/**
 * What a share sends: its text and the page it links to.
 */
public class ShareContent {

	/**
	 * Both are null until set, and ShareDialog reads both.
	 */
	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
