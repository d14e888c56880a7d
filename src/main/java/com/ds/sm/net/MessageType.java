/*
 * DataService returns null for WEBSERVICE and sends real requests only for HTTP.
 */
package com.ds.sm.net;

public enum MessageType {
	WEBSERVICE, HTTP
}
