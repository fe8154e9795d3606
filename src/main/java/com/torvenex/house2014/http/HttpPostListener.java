/*
 * Turns the numeric result codes delivered by HttpPostUtil into either a parse call on a
 * ParseResultInterface or an error toast. The flag given at construction is passed back with each
 * successful reply so one implementer can tell its requests apart. On any of the four error codes
 * it shows a long toast and closes whichever progress dialog or bar it was given; on success it
 * closes nothing, leaving that to the parser.
 */
package com.torvenex.house2014.http;

import android.widget.Toast;

import com.torvenex.house2014.UIApplication;
import com.torvenex.house2014.ui.MyProgressBar;
import com.torvenex.house2014.ui.MyProgressDialog;

/**
 * 使用Dialog和无Dialog 适用于不同的业务
 * 
 */

public class HttpPostListener implements HttpPostUtil.HttpPostResultListener {

	private ParseResultInterface instance;
	private MyProgressDialog dialog;
	private MyProgressBar progressBar;
	private int flag;
        /**
         * One toast per listener, reused so a new message replaces the old text instead of
         * stacking toasts.
         */
        private Toast mToast;
	
	public HttpPostListener(int flag, ParseResultInterface instance,MyProgressDialog dialog) {
		this.flag = flag;
		this.instance = instance;
		this.dialog =dialog;
	}
	
	public HttpPostListener(int flag, ParseResultInterface instance,MyProgressBar progressBar) {
		this.flag = flag;
		this.instance = instance;
		this.progressBar =progressBar;
	}

	/**
	 * Without a dialog or bar, dialogDismiss finds both fields null and does nothing.
	 */
	public HttpPostListener(int flag, ParseResultInterface instance) {
		this.flag = flag;
		this.instance = instance;
	}

        @Override
        public void onResult(int resultCode, String result) {
            // Codes other than the five constants fall through the switch with no effect.
            switch (resultCode) {
                case HttpPostUtil.OK:
                    instance.parseResult(result, flag);
                    break;
                case HttpPostUtil.INTERNET_ERROR:
                    showToastLong("网络错误");
                    dialogDismiss();
                    break;
                case HttpPostUtil.CONNECT_TIMEOUT:
                    showToastLong("连接超时");
                    dialogDismiss();
                    break;
                case HttpPostUtil.SOCKET_TIMEOUT:
                    showToastLong("请求超时");
                    dialogDismiss();
                    break;
                case HttpPostUtil.SERVICE_ERROR:
                    showToastLong("服务器异常");
                    dialogDismiss();
                    break;
            }
        }

	/**
	 * 防止多个Dialog/progressBar同时存在
	 */
	private void dialogDismiss() {
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		if(progressBar!=null){
			if(progressBar.isShowing()){
				progressBar.dismiss();
			}
		}
	}
        
        protected void showToastLong(String msg) {
            if (mToast == null) {
                mToast = Toast.makeText(UIApplication.getUIApplication().getApplicationContext(),
                        msg, Toast.LENGTH_LONG);
            } else {
                // The duration is fixed when the toast is first made, so after showToastLong a
                // later showToastShort still shows for the long time, and the other way round.
                mToast.setText(msg);
            }
            mToast.show();
        }

        protected void showToastShort(String msg) {
            if (mToast == null) {
                mToast = Toast.makeText(UIApplication.getUIApplication().getApplicationContext(),
                        msg, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(msg);
            }
            mToast.show();
        }
}
