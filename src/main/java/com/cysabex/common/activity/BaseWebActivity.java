/*
 * Activity that shows a WebView and keeps its own back stack of URLs. The stack is stored in the
 * application's shared bundle under a per-subclass key, so it survives when the activity is
 * recreated. Page navigations are caught in shouldOverrideUrlLoading and sent through
 * webViewLoadUrl, which pushes each new URL. The title-bar back button pops the stack and reloads
 * the previous page, and the home button goes to MainTabCarActivity. Subclasses can change the
 * headers, rewrite URLs through targetUrl and give a distinct identity for the history key.
 */
package com.cysabex.common.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.login.activity.MainTabCarActivity;
import com.cysabex.standard.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class BaseWebActivity extends BaseTitleActivity {
	
	public static enum CloseAction { caFinish, caHide }; 
	
	private WebView webView;
	private WebChromeClient wvcc;
	
	private String url;
	
	protected Map<String, String> mWebViewHeaders = new HashMap<String, String>();
	/**
	 * Shared stack whose top is the page currently shown; set in initView and null before it.
	 */
	private Stack<String> urlHistory = null;
	/**
	 * True only while webViewLoadUrl runs; targetUrl rewriting is skipped when a load is already
	 * in progress.
	 */
	private boolean internalLoad = false;
	
	
	/**
	 * Pops the current page and loads the new top directly, so it is not pushed again. Example:
	 * [A, B] becomes [A] and A loads. With one entry, the stack empties and nothing loads.
	 */
	private void leftIVClick(View v) {
		
		if (urlHistory != null && !urlHistory.isEmpty()) {
			urlHistory.pop();
			if (!urlHistory.empty()) {
				String url = urlHistory.peek();
				webView.loadUrl(url, this.mWebViewHeaders);
			}
		}
		
	}
	
	/**
	 * Runs in onCreate before the layout is set; subclasses override it to add or replace request
	 * headers.
	 */
	protected void setAdditionalHeaders() {
		mWebViewHeaders.put("User-Agent-2", "XyMobile Android WebView");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAdditionalHeaders();
		setMainContentView(R.layout.activity_base_web);
	}

	/**
	 * Pushes the URL only when it differs from the top, so reloading the same page adds no
	 * duplicate entry. Needs urlHistory and webView, which initView creates.
	 */
	protected void webViewLoadUrl(String url) {
		LoadingDialog.show(this);
		if (!internalLoad) {
			url = targetUrl(url);
		}
		
		internalLoad = true;
		if (urlHistory.isEmpty() || !(urlHistory.peek().equals(url))) {
			urlHistory.push(url);
		}
		webView.loadUrl(url, mWebViewHeaders);
		internalLoad = false;
		LoadingDialog.dismiss(this);
	}
	
	protected String targetUrl(String url) {
		return url;
	}
	
	@Override
	protected void setListener() {
		webView.setWebViewClient(new WebViewClient() {
		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				if (urlHistory != null) {
					if (urlHistory.empty() || !(urlHistory.peek().equals(url))) {
						webViewLoadUrl(url);
						result = true;
					}
				}
				
				return result;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LoadingDialog.show(BaseWebActivity.this);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LoadingDialog.dismiss(BaseWebActivity.this);
			}
			
		});
	}
	
	@Override
	protected void initData() {
		
	}
	
	
	protected String getWebViewIdent() {
		return "BaseWeb";		// 此标识应因继承类而异，防止重复
	}
	
	/**
	 * For this class the history key becomes "WebView_BaseWeb_HIS".
	 */
	protected String getBundleKey() {
		return "WebView_" + getWebViewIdent();
	}
	
	private WebView getWebView() {
		// Built on the application context, not on this activity.
		WebView result = new WebView(CysaBexApp.getContext());
	
		WebSettings webSettings = result.getSettings();
	
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		
		// Copies each page's title into the activity's title bar.
		wvcc = new WebChromeClient(){
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitleContent(title);
			}
		};
		result.setWebChromeClient(wvcc);
		
		return result;
	}
	
	/**
	 * Reuses an existing stack for the key, so history carries over to later instances of the same
	 * subclass.
	 */
	private Stack<String> getUrlHistory() {
		Stack<String> his;
		String key = getBundleKey() + "_HIS";
		
		if (CysaBexApp.getInstance().getLocalBundle().containsKey(key)) {
			his = (Stack<String>)CysaBexApp.getInstance().getLocalValue(key);
		} else {
			his = new Stack<String>();
			CysaBexApp.getInstance().addToBundle(key, his);
		}
		
		return his;
	}
	
	@Override
	protected void initView() {

		urlHistory = getUrlHistory();

		this.mTitleLeftIv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				leftIVClick(v);
			}
		});
		setTitleRightListener(R.drawable.wv_home, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				homeButtonClick(v);
			}
		});
		
		
		LinearLayout wvContainer = (LinearLayout)this.findViewById(R.id.base_webview_container);
		
		// Adds a WebView only when the container is empty, so no second view is created.
		if (wvContainer.getChildCount() == 0) {
			webView = getWebView();
			webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			wvContainer.addView(webView);
			wvContainer.requestLayout();
		}
		
		url = this.getIntent().getStringExtra("url");
		// With no "url" extra, the last page is popped and reloaded, and webViewLoadUrl pushes it
		// back. Example: [A, B] goes to [A], then B loads and the stack is [A, B] again.
		if (url == null && !urlHistory.isEmpty()) {
			url = urlHistory.pop();
		}
		
		if (url != null) {
			webViewLoadUrl(url);
		}
		
	}
	
	protected void homeButtonClick(View v) {
		closeActivity();
	}
	
	protected boolean canFinish() {
		return true;
	}
	
	protected CloseAction whatActionWhenClose() {
		return CloseAction.caFinish;
	}
	
	/**
	 * Delegates to ActivityUtils.startActivityFinish with MainTabCarActivity and no extras.
	 */
	private void closeActivity() {
		ActivityUtils.startActivityFinish(this, MainTabCarActivity.class, null);
	}

	@Override
	protected void viewClick(View view) {
		
	}
	
}
