// Stand-in replacement for the com.olive.tools library's HttpUtility, written from this app's calls
// (HttpHelper, MainActivity, the two sell forms, UIBaseActivity).
package com.olive.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtility {

	private static DefaultHttpClient client;

	/** One client shared by all threads, with connect and read timeouts. */
	private static synchronized DefaultHttpClient getClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return client;
	}

	/**
	 * Posts the pairs (none when null) form-encoded in the charset, with the headers, and returns
	 * the reply body as text; a gzip reply is unpacked.
	 */
	public static String httpPostString(String url, Map<String, String> headers,
			List<NameValuePair> postData, String charset) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				post.addHeader(e.getKey(), e.getValue());
			}
		}
		if (postData != null) {
			post.setEntity(new UrlEncodedFormEntity(postData, charset));
		}
		return readText(post, charset);
	}

	/** Posts the strings (UTF-8) and the files as one multipart form and returns the reply text. */
	public static String postForm(String url, Map<String, String> params, Map<String, File> files)
			throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		Charset utf8 = Charset.forName("UTF-8");
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					entity.addPart(e.getKey(), new StringBody(e.getValue(), utf8));
				}
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> e : files.entrySet()) {
				entity.addPart(e.getKey(), new FileBody(e.getValue()));
			}
		}
		post.setEntity(entity);
		return readText(post, "UTF-8");
	}

	/** The body of a GET, or null when the server does not answer 200 with a body. */
	public static InputStream httpGetInputStream(String url) throws ClientProtocolException, IOException {
		HttpResponse response = getClient().execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
			if (entity != null) {
				entity.getContent().close();
			}
			return null;
		}
		return entity.getContent();
	}

	/** True for an absolute http or https address with a host. */
	public static boolean isUrl(String s) {
		try {
			URL url = new URL(s);
			return ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))
					&& url.getHost().length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String readText(HttpUriRequest request, String charset) throws IOException {
		HttpEntity entity = getClient().execute(request).getEntity();
		if (entity == null) {
			return "";
		}
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
		} finally {
			in.close();
		}
	}
}
