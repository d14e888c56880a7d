/*
 * Lazily builds one HttpClient for the whole process; because getHttpClient is synchronized,
 * concurrent first callers get the same instance.
 */
package com.ds.sm.net;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Httpserves {
	/** Single instance of our HttpClient */
	private static HttpClient mtHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (null == mtHttpClient) {
			HttpParams params = new BasicHttpParams();
			// 超时设置
			ConnManagerParams.setTimeout(params, 5000L);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			// The http scheme is registered with default port 81, so an http URL without an
			// explicit port connects to 81, while https defaults to 443.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 81));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			// The thread-safe connection manager lets this single client serve requests from
			// several threads at once.
			mtHttpClient = new DefaultHttpClient(conMgr, params);
		}
		return mtHttpClient;
	}
}
