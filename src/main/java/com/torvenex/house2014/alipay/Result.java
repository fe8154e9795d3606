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
	 * The answer's message: its memo, or when that is empty whether its status is 9000 (paid).
	 */
	public String getResult() {
		if (memo.length() > 0) {
			return memo;
		}
		return resultStatus.equals("9000") ? "支付成功" : "支付失败" + resultStatus;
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
