/*
 * Shows the software update record page in a WebView. InitData builds the page address from an app
 * type code and the industry type, then checks it with a HEAD request on a new thread. The status
 * goes to the handler, which loads the page on 200, stays quiet on 404 and shows a network error
 * otherwise. Links on the page's own http or https host open in the WebView, others go to an
 * outside activity, and a load error closes the hosting activity.
 */
package com.cysabex.menu.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.standard.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class AboutSoftWareRecordFragement extends BaseMenuFragment implements View.OnClickListener {

	/**
	 * webview
	 */
	private WebView myWebView;
	/**
	 * url
	 */
	private String mUrl;

	@Override
	protected int setContentView() {
		return R.layout.base_software_record_fragement;
	}

	/**
	 * Created with the fragment, so it runs on that fragment's thread. The probe thread sends 1 to
	 * load the page, 0 for an error and 404 for a missing page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A probe that ends after the page was closed has nothing left to show.
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 0) {
				CommonUtils.showToast(getActivity(), getString(R.string.neterror));
			} else if (msg.what == 1) {
				myWebView.loadUrl(mUrl);
			} else if (msg.what != 404) {
				CommonUtils.showToast(getActivity(), getString(R.string.neterror));
			}
		}
	};

	@Override
	protected void initView(View parentView) {
		myWebView = (WebView) parentView.findViewById(R.id.myWebView);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void InitData() {
		addTitleContent(getString(R.string.app_name) + getString(R.string.aboutsoftwareupdate), null);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// The app type picks the code appended to the base address: CLIENTC gives "1", CLIENTS
		// gives "2" and any other type gives "3". "&industryType=" and the industry type follow.
		if (AppBean.AppType.CLIENTC == CysaBexApp.getBaseInfo().getAppType()) {
			mUrl = "1";
		} else if (AppBean.AppType.CLIENTS == CysaBexApp.getBaseInfo().getAppType()) {
			mUrl = "2";
		} else {
			mUrl = "3";
		}
		mUrl = CysaBexConstant.ABOUTSOFTWAREURL() + mUrl + "&industryType=" + CysaBexApp.getBaseInfo().getIndustrytype();

		// Scripts in the page reach this JavaScriptinterface object under the name "xymobile",
		// which works only because JavaScript is turned on above.
		myWebView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "xymobile");
		myWebView.setWebViewClient(new myWebViewClient());

		System.out.println("url == " + mUrl);
		new Thread(new Runnable() {

			@SuppressLint("ShowToast")
			@Override
			public void run() {
				Message msg = new Message();
				// The network call stays off the calling thread. A -1 from an I/O failure counts
				// like any other non-200 code and becomes 0.
				int num = getRespStatus(mUrl);
				if (num == 404) {

					msg.what = 404;
				} else if (num != 200) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends a HEAD request and returns the HTTP status code, or -1 on I/O failure.
	 */
	private int getRespStatus(String url) {
		// Stays -1 when execute throws IOException.
		int resultCode = -1;
		try {
			HttpHead httpHead = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(httpHead);
			resultCode = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
		}
		return resultCode;
	}

	class myWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			getActivity().finish();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true in both branches, so the WebView never follows a link on its own.
			// Same-host links are loaded explicitly; others go to ACTION_VIEW, and nothing happens
			// when no app takes them.
			if (isPageHostUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
		}

	}

	/**
	 * Whether the url is an http(s) address on the same host as the record page.
	 */
	private boolean isPageHostUrl(String url) {
		if (url == null || mUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		// A mailto link, for example, fails here and opens outside. Hosts are compared without
		// regard to case, ignoring port and path.
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String host = target.getHost();
		String pageHost = Uri.parse(mUrl).getHost();
		return host != null && pageHost != null && host.equalsIgnoreCase(pageHost);
	}

	@Override
	protected void setListener() {
		setTitleLeftListener(0, this);
		setTitleRightListener(2, null);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.iv_head_title_left) {
			finish();
		}
	};

}
