/*
 * Shows a web page whose URL arrives in the "url" extra, with an optional fixed title, share text
 * and a share button in the title bar. initView sets up the main WebView and schedules the load
 * 200 ms later on a Timer thread, which passes the URL to WVHandler so the load runs on the
 * handler's thread. setListener makes link taps load inside the app and shows the loading dialog
 * on page start and hides it on finish. When "isProfession" is set, links tapped in the main view
 * open in a second WebView that replaces it, and back or the left title icon returns to the main
 * view before finishing the activity.
 */
package com.cysabex.common.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.others.updateshare.SharePupupWindow;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.standard.R;

import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends BaseTitleActivity {

    private String url;
    public static String BUNDLE_TITLE = "BUNDLE_TITLE";
    public static String BUNDLE_SHARE_TITLE = "BUNDLE_SHARE_TITLE";
    public static String BUNDLE_SHARE_DESCRIPTION = "BUNDLE_SHARE_DESCRIPTION";
    private String title;
    private WebView webView;
    private String shareTitle;
    private String shareDescription;
    private WVHandler mHandler = new WVHandler(this);
    private WebView card_webview_two;
    private boolean isProfession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_card);

        mTitleLeftIv.setOnClickListener(this);

        // Without a title extra, the default web title is shown and then replaced by each page's
        // title as the chrome client receives it.
        if (!TextUtils.isEmpty(title)) {
            setTitleContent(title);
        } else {
            setTitleContent(getResources().getString(R.string.web_title));

            wvcc = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    setTitleContent(title);
                }
            };
            webView.setWebChromeClient(wvcc);
        }

    }

    @Override
    protected boolean responseToGlobalLayoutEvent() {
        return true;
    }

    @Override
    protected void setListener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from handling the link itself, so both branches
                // load it explicitly, either in the second view or in the same view.
                if (isProfession){
                    card_webview_two.setVisibility(View.VISIBLE);
                    // The title shown here is whatever the second view currently holds, which is
                    // the page it showed before, until a chrome client reports the new title; wvcc
                    // is assigned only in onCreate's no-title branch.
                    setTitleContent(card_webview_two.getTitle());
                    card_webview_two.setWebChromeClient(wvcc);
                    card_webview_two.loadUrl(url);
                    webView.setVisibility(View.GONE);
                }else{
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingDialog.show(WebViewActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.dismiss(WebViewActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra(BUNDLE_TITLE);
        shareTitle = getIntent().getStringExtra(BUNDLE_SHARE_TITLE);
        shareDescription = getIntent().getStringExtra(BUNDLE_SHARE_DESCRIPTION);

        setTitleRightListener(R.drawable.ic_add,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePupupWindow sharePupupWindow = new SharePupupWindow(
        				WebViewActivity.this, v, 0, null);
                
                // Appends share=1 with the right separator, so "page?id=3" becomes
                // "page?id=3&share=1" and "page" becomes "page?share=1".
                sharePupupWindow.setWebURL(url + (url.contains("?") ? "&" : "?") + "share=1");
                // Without a share title extra, the visible title is used as both the share title
                // and the description.
                if(shareTitle != null){
                	sharePupupWindow.setWebTitle(shareTitle);
                	sharePupupWindow.setDescription(shareDescription);
                }else{
                	sharePupupWindow.setWebTitle(getTitleContent());
                	sharePupupWindow.setDescription(getTitleContent());
                }
                sharePupupWindow.setResourceId(ResourceUtils.getDrawableResourceByName("share_out_icon"));
			}
		});
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        url = getIntent().getStringExtra("url");
        shareTitle = getIntent().getStringExtra(BUNDLE_SHARE_TITLE);
        shareDescription = getIntent().getStringExtra(BUNDLE_SHARE_DESCRIPTION);
        // A missing "isProfession" key reads as false, so links then stay in the main view.
        isProfession = getIntent().getExtras().getBoolean("isProfession");
        webView = (WebView) findViewById(R.id.card_wv);
        card_webview_two = (WebView) findViewById(R.id.card_webview_two);
        
        // Only the main view's settings are changed, and the second view keeps its defaults.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.rl_main);
        contentView.requestLayout();

        // The task runs on the Timer's own thread, so it does not touch the WebView; it sends a
        // message with what = 1 and the URL, which WVHandler handles on the thread it was created
        // on.
        Timer t = new Timer();
        t.schedule(new TimerTask() {

            @Override
            public void run() {

                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = url;
                msg.sendToTarget();
            }
        }, 200);

    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                showAndFinishView();
                break;
        }
    }

    /**
     * webChromeClient 主要辅助WebView 处理JavaScript对话框，网站图标，网站标题，加载进度等比较好的兼容。进行web返回时会用到
     */
    private WebChromeClient wvcc;

    @Override
    public void onBackPressed() {
        showAndFinishView();
    }

    /**
     * Back closes the second view first and restores the main view and its title, and only a back
     * press while the main view is showing finishes the activity.
     */
    private void showAndFinishView() {
        if (card_webview_two.getVisibility() == View.VISIBLE) {
            card_webview_two.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            setTitleContent(webView.getTitle());
        } else {
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    private static class WVHandler extends Handler {

        private WebViewActivity activity;

        public WVHandler(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final String url = (String) msg.obj;
                    activity.loadUrl(url);
                    break;
            }
        }
    }


    /**
     * The dialog is dismissed right after the load starts, and onPageStarted shows it again for
     * each page until onPageFinished hides it.
     */
    private void loadUrl(String url) {
    	webView.loadUrl(url);
        LoadingDialog.dismiss(this);
    }

}
