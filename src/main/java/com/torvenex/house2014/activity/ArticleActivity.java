/*
 * Shows one article either as a web page or as fetched text, and lets the user share it. onCreate
 * reads the intent extras and chooses a path. With a url, the WebView loads it. Otherwise
 * sendRequest posts the article id with a loading dialog, and parseResult fills the title and body
 * from the JSON reply. The url field decides what onClick shares: the page address, or the fetched
 * title when url was cleared.
 */
package com.torvenex.house2014.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torvenex.house2014.MBaseActivity;
import com.torvenex.house2014.R;
import com.torvenex.house2014.http.HttpPostListener;
import com.torvenex.house2014.http.HttpPostUtil;
import com.torvenex.house2014.http.ParseResultInterface;
import com.torvenex.house2014.ui.MyProgressDialog;
import com.torvenex.house2014.utils.HttpAddress;
import com.torvenex.house2014.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情. Extras: flag 3 (or flag 2 with a url) shows "url" in the web view; otherwise the detail of
 * "articleid" is fetched, a message for flag 2 and a notice for any other flag. "share" (default
 * true) shows the share button in the head.
 */
public class ArticleActivity extends MBaseActivity implements ParseResultInterface {
	WebView webView;
	TextView text_content;
	/**
	 * Holds the page address only on the web view path; it is set to null on the fetch path, so
	 * onClick shares the title instead.
	 */
	String url;
	/**
	 * Starts empty, so a share pressed before the reply arrives sends empty text.
	 */
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		initHead("详情");
		setLeftCanBack();
		webView = (WebView) findViewById(R.id.webView);
		text_content = (TextView) findViewById(R.id.article_content);
		if (getIntent().getBooleanExtra("share", true)) {
			headright.setText("分享");
			setOnClick(headright);
		} else {
			headright.setVisibility(View.GONE);
		}

		// A missing flag counts as 1, which takes the fetch path and uses the board detail
		// address.
		int flag = getIntent().getIntExtra("flag", 1);
		url = getIntent().getStringExtra("url");
		// Flag 2 with a null or empty url falls through to fetching the message detail; for
		// example, flag 2 with url "" posts to URL_GetMessageDetail.
		if (flag == 3 || (flag == 2 && url != null && url.length() > 0)) {
			webView.setVisibility(View.VISIBLE);
			text_content.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
			// With a plain WebViewClient set, links tapped in the page load inside this WebView
			// rather than being handed to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		} else {
			url = null;
			sendRequest(flag);
		}
	}

	private void sendRequest(int flag) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("id", getIntent().getStringExtra("articleid")));
		// Flag 2 selects the message detail address; every other flag that reaches here selects
		// the board detail address.
		String address = flag == 2 ? HttpAddress.URL_GetMessageDetail : HttpHelper.URL_GetBoardDetail;
		dialog = new MyProgressDialog(this, R.style.MyDialog);
		load(dialog, "数据加载中请稍后...", "提示");
		HttpPostUtil.getResult(address, postdata, new HttpPostListener(flag, this, dialog));
	}

	@Override
	public void parseResult(String result, int flag) {
		// The dialog is dismissed before parsing, so it also closes when the reply is not valid
		// JSON.
		dialog.dismiss();
		try {
			JSONObject backdata = new JSONObject(result);
			title = backdata.optString("title");
			textTitle.setText(title);
			// optString turns missing keys into empty text, so a reply without "addtime" still
			// shows the content after two blank lines.
			text_content.setText(Html.fromHtml(backdata.optString("addtime") + "<br/><br/>"
					+ backdata.optString("content")));
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("获取数据失败！");
		}
	}

	/**
	 * The share button hands the page's url, or the title of a fetched detail, to the phone's share chooser.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, url == null ? title : url);
		startActivity(Intent.createChooser(intent, "分享"));
	}
}
