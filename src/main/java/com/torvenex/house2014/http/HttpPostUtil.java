/*
 * Runs a form POST on a new thread and delivers the outcome on the handler's thread through
 * HttpPostResultListener. SimplePostRunable does the request and posts a Message whose what is one
 * of the codes below and whose obj is {result, listener}; handleMessage unpacks it and calls
 * onResult.
 */
package com.torvenex.house2014.http;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpPostUtil {

	// 返回状态码
	public static final int OK = 0;
	public static final int INTERNET_ERROR = 1;
	public static final int CONNECT_TIMEOUT = 2;
	public static final int SOCKET_TIMEOUT = 3;
	public static final int SERVICE_ERROR = 4;

	public interface HttpPostResultListener {
		public void onResult(int resultCode, String result);
	}

	/**
	 * 在子线程中发送POST请求，结果通过listener回调
	 * @param url
	 * @param postdata
	 * @param listener
	 */
	public static void getResult(String url, List<NameValuePair> postdata,
			HttpPostResultListener listener) {
		new Thread(new SimplePostRunable(handler, url, postdata, listener))
				.start();
	}

	// 回调的方法
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The no-argument Handler binds to the looper of the thread that first loads this
			// class, so listeners are called on that thread, normally the main one; objs[0] is the
			// reply text and objs[1] the listener.
			Object[] objs = (Object[]) msg.obj;
			HttpPostResultListener listener = (HttpPostResultListener) objs[1];
			if (msg.what == OK) {
				String result = objs[0].toString();
				listener.onResult(msg.what, result);
			} else {
				// For error codes the reply text is dropped and the listener gets null.
				listener.onResult(msg.what, null);
			}
		}
	};
}
