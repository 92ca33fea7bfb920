/*
 * Exposes two JavaScript-callable methods that close the hosting activity, and downLoad first sets
 * result code 1.
 */
package com.cysabex.menu.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptinterface {
	Activity activity;
    private Context mContext;

    /**
     * The context must be an Activity, or the cast throws.
     */
    public JavaScriptinterface(Context c) {
        mContext = c;
        activity = (Activity)c;
    }

    @JavascriptInterface
    public void downLoad(){
    	
    	
    	activity.setResult(1);
    	activity.finish();
    }
    
    @JavascriptInterface
    public void cancel(){
    	activity.finish();
    	
    }
    
}
