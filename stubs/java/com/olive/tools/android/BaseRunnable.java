// Stand-in replacement for the com.olive.tools library's android.BaseRunnable, written from this
// app's calls (OrderListRunnable answers its Handler with sendMessage(what, obj)).
package com.olive.tools.android;

import android.os.Handler;

public abstract class BaseRunnable implements Runnable {

	private final Handler handler;

	public BaseRunnable(Handler handler) {
		this.handler = handler;
	}

	public void sendMessage(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}
}
