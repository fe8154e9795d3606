/*
 * Streams a local file to an upload URL on a background thread, reporting byte progress to a
 * MyProgressBar and handing the server's reply to a ParseUploadResultInterface. onPreExecute shows
 * the bar sized to the file in KB, doInBackground writes the file in 1 KB chunks and publishes
 * each chunk's index and running byte total, and onProgressUpdate turns those into bar position
 * and text. onPostExecute passes the last line of the reply, or null on failure, to the callback.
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

public class FileUploadAsyncTask extends AsyncTask<String, Integer, String> {

    private MyProgressBar progressBar;
    private File file;
    private ParseUploadResultInterface instance;
    /**
     * Read once in the constructor, so the progress texts show the file's size as it was when the
     * task was created.
     */
    private long fileLength;

    public FileUploadAsyncTask(File f, MyProgressBar progressBar, ParseUploadResultInterface instance) {
        this.file = f;
        this.progressBar = progressBar;
        this.instance = instance;

        this.fileLength = file.length();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressBar.setProgressBarGone(false);
        // Max is whole KB plus one; a 3000-byte file gives 3000/1024 = 2, so max 3, and the chunk
        // index published later runs 0, 1, 2.
        progressBar.setProgressBarMax((int) (file.length() / 1024) + 1);
        progressBar.setContentText("正在上传附件      0/" + AppUtils.formatFileSize(fileLength + ""));
    }

    @Override
    protected String doInBackground(String... params) {

        // params[0]=上传地址，params[1]=ID，params[2]=类型
        String url = params[0] + "?ID=" + params[1] + "&Type=" + params[2];

        MyLog.sysout("请求的地址：" + url);
        MyLog.sysout("需要上传的文件路径：" + file.getAbsolutePath());

        String result = null;
        String contentType = null;

        // The Content-Type is chosen only by the file name's suffix; .amr, .mp4 and .jpg are
        // recognised, and any other name leaves contentType null and just logs a message.
        String fileName = file.getName();
        if (fileName.endsWith(".amr")) {
            contentType = "audio/amr";
        } else if (fileName.endsWith(".mp4")) {
            contentType = "video/mp4";
        } else if (fileName.endsWith(".jpg")) {
            contentType = "image/jpg";
        } else {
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
            // Chunked streaming sends the body as it is written, so the whole file is never held
            // in memory and no Content-Length is needed up front.
            con.setChunkedStreamingMode(50 * 1024);// 流类型
            con.setConnectTimeout(10 * 1000);

            OutputStream os = con.getOutputStream();
            InputStream is = new FileInputStream(file);
            byte[] b = new byte[1024];
            int len;
            int count = 0;
            int nowLength = 0;
            // Each pass writes what was read and publishes (chunk index, bytes sent so far); full
            // 1024-byte reads of a 3000-byte file publish (0,1024), (1,2048), (2,3000).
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
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(is));
            String line;
            // Only the last line of the reply body is kept; an empty body leaves result null.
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

        // result stays null after a MalformedURLException or IOException, so such failures reach
        // the callback only as a null argument.
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // values[0] is the chunk index and values[1] the byte total from doInBackground; the text
        // pairs the sent size with the full size.
        progressBar.setProgressBarProgress(values[0]);
        progressBar.setContentText("正在上传      " + AppUtils.formatFileSize(values[1].toString()) + "/" + AppUtils
                .formatFileSize(this.fileLength + ""));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        MyLog.sysout("返回的数据:" + result);
        // Runs on the UI thread, so the callback may touch views directly.
        instance.parseUploadResult(result);
    }

}
