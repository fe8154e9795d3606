package com.torvenex.house2014.http;

public interface ParseResultInterface {
	/**
	 * 解析返回结果,flag为请求标识
	 * @param result
	 * @param flag
	 */
	public void parseResult(String result,int flag);
}
