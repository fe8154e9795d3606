/*
 * Streams a local file to a complete upload URL in the background, reporting progress on a
 * MyProgressBar and passing the reply to a ParseUploadResultInterface. It works like
 * FileUploadAsyncTask except that params[0] is used as the URL as given, with no ID or Type query
 * added. onPreExecute sizes the bar, doInBackground writes 1 KB chunks and publishes progress, and
 * onPostExecute hands the last reply line, or null, to the callback.
 */
package com.torvenex.house2014.http;

import android.os.AsyncTask;

import com.torvenex.house2014.ui.MyProgressBar;
import com.torvenex.house2014.utils.AppUtils;
import com.torvenex.house2014.utils.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadFileByHttpAsyncTask extends AsyncTask<String, Integer, String> {

	private MyProgressBar progressBar;
	private File file;
	private ParseUploadResultInterface instance;
	private long fileLength;
	
        public UploadFileByHttpAsyncTask(File f, MyProgressBar progressBar, ParseUploadResultInterface instance) {
            this.file = f;
            this.progressBar = progressBar;
            this.instance = instance;

            // Taken once here, so the size shown in the progress text does not follow later
            // changes to the file.
            this.fileLength = file.length();
        }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressBar.setProgressBarGone(false);
		// Whole KB plus one, e.g. 5000 bytes gives 5000/1024 = 4 and a max of 5, while the
		// published chunk index runs 0 to 4.
		progressBar.setProgressBarMax((int)(file.length()/1024)+1);
		progressBar.setContentText("正在上传附件      0/"+AppUtils.formatFileSize(fileLength+""));
	}

	@Override
	protected String doInBackground(String... params) {

                // params[0]=完整的上传地址
                String url = params[0];

                System.out.println("请求的地址>>>>>：" + url);
                System.out.println("需要上传的文件路径：>>>>>>"+ file.getAbsolutePath());

                String result = null;
                String contentType = null;

                // Only the suffix decides the Content-Type; names other than .amr, .mp4 or .jpg
                // leave it null and just log a message.
                String fileName = file.getName();
                if (fileName.endsWith(".amr")) {
                    contentType = "audio/amr";
                }else if (fileName.endsWith(".mp4")) {
                    contentType = "video/mp4";
                }else if (fileName.endsWith(".jpg")) {
                    contentType = "image/jpg";
                }else {
                    MyLog.sysout("不支持的上传类型");
                }
            try {
                URL urlObj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", contentType);
                con.setRequestProperty("HOST", urlObj.getHost());
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setUseCaches(false);
                // Chunked mode writes the body in 50 KB chunks as data arrives, so the file is
                // never buffered whole and no length is sent in advance.
                con.setChunkedStreamingMode(50*1024);//流类型
                con.setConnectTimeout(10 * 1000);

                OutputStream os = con.getOutputStream();
                InputStream is = new FileInputStream(file);
                byte[] b = new byte[1024];
                int len;
                int count = 0;
                int nowLength = 0;
                // Publishes (chunk index, bytes sent so far) after every write; a 5000-byte file
                // read in full 1024-byte blocks ends with (4,5000).
                while ((len = is.read(b)) != -1) {
                    os.write(b, 0, len);
                    nowLength += len;
                    publishProgress(count++, nowLength);
                }
                os.flush();
                os.close();
                is.close();
                // 读取返回数据
                is = con.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                // Only the last line of the reply is kept; an empty reply leaves result null.
                while ((line = br.readLine()) != null) {
                    result = line;
                }
                is.close();
                br.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any MalformedURLException or IOException leaves result null, which is what the
            // callback receives.
            return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		// values[0] moves the bar by chunk index; values[1] is the running byte total shown
		// against the full size.
		progressBar.setProgressBarProgress(values[0]);
		progressBar.setContentText("正在上传      "+AppUtils.formatFileSize(values[1].toString())+"/"+
				AppUtils.formatFileSize(this.fileLength+""));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	
		System.out.println("返回的数据:>>>>>" + result);
		// Called on the UI thread, so the callback can update views directly.
		instance.parseUploadResult(result);
	}
	
}
