/*
 * Creates the shared HttpClient once, on first request, and then returns that same instance.
 * getHttpClient is synchronized so two threads can never build two clients. The thread-safe
 * connection manager lets requests from several threads run on the one client.
 */
package com.torvenex.house2014.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One HttpClient shared by every request thread. A connect that takes too long ends in
 * ConnectTimeoutException and a reply that stalls ends in SocketTimeoutException.
 */
public class CustomerHttpClient {
	/**
	 * The wait for a connection is 10 seconds; the wait between bytes of a reply is 20 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int SO_TIMEOUT = 20000;
	private static HttpClient customerHttpClient;

	private CustomerHttpClient() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// Sets UTF-8 as the default charset for request content.
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			SchemeRegistry schReg = new SchemeRegistry();
			// Plain http uses port 80 and https uses port 443 when a url gives no port.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, params);
		}
		return customerHttpClient;
	}
}
