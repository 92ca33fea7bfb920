/*
 * Mall web view screen that adds a time-based token header and appends the launching intent's
 * token to mall page URLs. History is read from a Stack in the app's local bundle, keyed by the
 * bundle key plus "_HIS".
 */
package com.cysabex.mall.activity;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.activity.BaseWebActivity;
import com.cysabex.common.utils.MD5Utils;

import java.util.Stack;

public class WebMallActivity extends BaseWebActivity {

	@Override
	protected void setAdditionalHeaders() {
		super.setAdditionalHeaders();
		// The value is the MD5 of the current millisecond time, so it changes from one call to the
		// next.
		mWebViewHeaders.put("xy-token", MD5Utils.stringToMD5(System.currentTimeMillis()+""));
	}

	@Override
	protected String getWebViewIdent() {
		return "WebMall";
	}

    protected boolean _isHistoryEmpty(){
    	String hisKey = getBundleKey()+"_HIS";
    	if (CysaBexApp.getInstance().getLocalBundle().containsKey(hisKey))
    		return ((Stack) CysaBexApp.getInstance().getLocalValue(hisKey)).isEmpty();
    	else return true;
    }
    public static boolean isHistoryEmpty(){
    	WebMallActivity tmp = new WebMallActivity();
    	return tmp._isHistoryEmpty();
    }

    @Override
    protected String targetUrl(String url){
		String urlLow = url.toLowerCase();
		boolean mallPage = (urlLow.startsWith("http://mall.example/wap") || 
				urlLow.startsWith("http://203.0.113.10/wap") || 
				urlLow.startsWith("http://mall.example/wap"))?true:false;
		// URLs that already hold "xy_token=" are left as they are, so the parameter is never added
		// twice.
		if (mallPage && url.indexOf("xy_token=") == -1){
			String token = getIntent().getStringExtra("token");
			if (token != null && token.length() > 0)
			{
				String pre = "?";
				// An existing query gets "&xy_token=…", and a URL without one gets "?xy_token=…".
				if (url.indexOf("?") > -1) pre = "&";
				url += pre + "xy_token=" + token;
			}
		}
		return url;
    }
}
