/*
 * Background body of HttpPostUtil.getResult: it runs HttpUtility.httpPostString, turns the
 * returned text into one of HttpPostUtil's result codes and posts the message to the given
 * handler. Any exception raised on the way is mapped to an internet or service error, depending on
 * AppUtils.isConnect, and still reaches the listener.
 */
package com.torvenex.house2014.http;

import android.os.Handler;
import android.os.Message;

import com.torvenex.house2014.MyDemoApplication;
import com.torvenex.house2014.utils.AppUtils;
import com.torvenex.house2014.utils.MyLog;

import java.util.List;

import org.apache.http.NameValuePair;

public class SimplePostRunable implements Runnable {

	private Handler handler;
	private String url;
	private List<NameValuePair> postdata;
	private HttpPostUtil.HttpPostResultListener listener;

	public SimplePostRunable(Handler handler, String url,
			List<NameValuePair> postdata, HttpPostUtil.HttpPostResultListener listener) {
		this.handler = handler;
		this.url = url;
		this.postdata = postdata;
		this.listener = listener;
	}

	@Override
	public void run() {
		try{
			Object[] objs = HttpUtility.httpPostString(url, postdata, listener);
			// When httpPostString yields a null text this toString throws, so non-200 replies and
			// I/O failures reach the listener through the catch block below.
			MyLog.sysout("返回的数据："+objs[0].toString());
			sendMessage(objs);
		}catch(Exception e){
			// 网络未连接
			if(!AppUtils.isConnect(MyDemoApplication.getInstance())){
				MyLog.sysout("服务器异常");
				// These marker strings are the ones sendMessage matches, so a failure here still
				// goes through the normal message path.
				Object[] objs = new Object[]{"INTERNET_ERROR",listener};
				sendMessage(objs);
				e.printStackTrace();
			}else{//非网络连接问题
				MyLog.sysout("服务器异常");
				Object[] objs = new Object[]{"ServiceError",listener};
				sendMessage(objs);
				e.printStackTrace();
			}
			
		}
		
	}

	@SuppressWarnings("static-access")
	private void sendMessage(Object[] objs) {

		Message msg = new Message();
		// Checks run in order: the timeout and error markers map to their codes, and any other
		// text counts as OK and is passed on as the reply.
		String result = objs[0].toString();
		if (result == null // 网络状态异常
				) {
			msg.what = HttpPostUtil.INTERNET_ERROR;
		} else if (result.equals("ConnectTimeoutException")) // 连接超时
		{
			msg.what = HttpPostUtil.CONNECT_TIMEOUT;
		} else if (result.equals("SocketTimeoutException")) // 请求超时
		{
			msg.what = HttpPostUtil.SOCKET_TIMEOUT;
		}else if(result.equals("ServiceError")){//服务器报错
			msg.what = HttpPostUtil.SERVICE_ERROR;
		}else if(result.equals("INTERNET_ERROR")){ // 网络错误
			msg.what = HttpPostUtil.INTERNET_ERROR;
		}
		else {// 正常请求，返回数据
			msg.what = HttpPostUtil.OK;
		}

		// The whole array, listener included, travels in obj so the static handler knows whom to
		// call.
		msg.obj = objs;
		handler.sendMessage(msg);
	}
}
