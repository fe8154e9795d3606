/*
 * Both upload tasks call this once from onPostExecute, with null after a failed upload.
 */
package com.torvenex.house2014.http;

public interface ParseUploadResultInterface {
	/**
	 * 解析上传的返回结果
	 * @param result
	 */
	public void parseUploadResult(String result);
}
