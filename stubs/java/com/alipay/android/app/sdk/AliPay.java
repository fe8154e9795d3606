// Plain stand-in for the Alipay payment service (com.alipay.android.app.sdk.AliPay); the payment
// service is not rebuilt and no network is contacted. pay() answers that the payment was not made,
// unless a test has set another answer in AliPay.answer.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	/** The payment not made (resultStatus 6001, cancelled by the user). */
	public static final String UNPAID = "resultStatus={6001};memo={支付未完成};result={}";

	/** What pay() answers; only a test sets another value. */
	public static String answer = UNPAID;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Answers in the form resultStatus={...};memo={...};result={...}. */
	public String pay(String orderInfo) {
		return answer;
	}
}
