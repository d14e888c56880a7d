/*
 * Holds the WeChat open-platform app ID, partner ID and a service name as string constants.
 */
package com.ds.sm.util;

public class Constants {
	//微信开放平台应用 ID 与商户号
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";	
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";
	public static final String SERVICE_NAME = "Hezi dlan Service";	
}
