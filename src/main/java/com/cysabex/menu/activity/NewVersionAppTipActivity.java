/*
 * Shows a version page in a full-screen WebView and lets the page close the screen through a
 * JavaScript bridge named "android". The URL is the network base, then "/version/", the industry
 * type, a fixed "2" and the app type number. The page calls downLoad() to finish with result code
 * 1, which the starting activity can read as a request to upgrade, or cancel() to finish without
 * setting a result.
 */
package com.cysabex.menu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.standard.R;

public class NewVersionAppTipActivity extends Activity {
	private WebView myWebView;
	private String url;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newversion_activity);

		myWebView = (WebView) findViewById(R.id.myWebView);
		myWebView.getSettings().setJavaScriptEnabled(true);
		url = CysaBexConstant.NETWORK_URL_INTER() + "/version/"+ CysaBexApp.getBaseInfo().getIndustrytype()+ "/2/"+ CysaBexApp.getBaseInfo().getAppTypeNum();
		
		class JsObject {
			@JavascriptInterface
			public void downLoad() {//升级下载
				setResult(1);
				finish();
			}
			@JavascriptInterface
			public void cancel() {//取消升级
				finish();
			}
		}
		myWebView.addJavascriptInterface(new JsObject(), "android");

		myWebView.loadUrl(url);
		myWebView.setWebViewClient(new myWebViewClient());
	}

	//点击返回时解决办法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and only leaves the screen when there is no earlier
		// page.
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {// 点击返回按钮的时候判断有没有上一页
			myWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside this WebView instead of being handed to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
