package com.ds.sm.net;

import java.util.Map;

/**
 * One request for DataService: its address, its parameters and how it is sent.
 */
public class Message {

	private final String url;
	private final Map<String, String> httpParams;
	/**
	 * HTTP until setType changes it; the params map is kept as given, not copied.
	 */
	private MessageType type = MessageType.HTTP;

	public Message(String url, Map<String, String> httpParams) {
		this.url = url;
		this.httpParams = httpParams;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHttpParams() {
		return httpParams;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}
}
