package com.torvenex.house2014.alipay;

/**
 * The payment service's answer: resultStatus={..};memo={..};result={..}
 */
public class Result {
	private String resultStatus;
	private String memo;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * The answer's message: its memo, or when that is empty the meaning of its status code.
	 */
	public String getResult() {
		if (memo.length() > 0) {
			return memo;
		}
		if (resultStatus.equals("9000")) {
			return "支付成功";
		} else if (resultStatus.equals("8000")) {
			return "正在处理中";
		} else if (resultStatus.equals("6001")) {
			return "支付已取消";
		} else if (resultStatus.equals("6002")) {
			return "网络连接出错";
		}
		return "支付失败" + resultStatus;
	}

	// The value runs from "key={" to the next "};", or to the last "}" for the last field.
	private static String getValue(String raw, String key) {
		if (raw == null) {
			return "";
		}
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		return end < start ? "" : raw.substring(start, end);
	}
}
