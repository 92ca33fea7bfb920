/*
 * Configures the hk9777 build of the shared app. It supplies the server host, the industry type,
 * an application identifier made from a fixed prefix plus the app type, and a hook that runs once
 * the spec loads. That hook listens for the main-activity-created broadcast. When it arrives, the
 * hook switches the main tab screen to tab index 2.
 */
package com.hk9777.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cysabex.common.CysaBexApp;
import com.cysabex.industry.XYIndustryType;
import com.cysabex.industry.XYStandardVersion;
import com.cysabex.login.activity.MainTabCarActivity;

public class VersionSpec extends XYStandardVersion {
	/**
	 * Created once per spec and returned on every industryType() call.
	 */
	private XYIndustryType industryType = new IndustryHk9777();
	
	public VersionSpec() {
	}
	
	@Override
	public String serverHost() {
		return "api.server.example";
	}
	
	@Override
	public XYIndustryType industryType() {
		return industryType;
	}
	
	@Override
	public String applicationIdent() {
		// For example, an app type of "x" yields the identifier "hk9777_x".
		return "hk9777_" + CysaBexApp.getAppType();
	}
	
	@Override
	public void onSpecLoaded(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("event.mainactivity.created");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				((MainTabCarActivity)MainTabCarActivity.context).selectTabFunction(2, null);
			}
		}, filter);
	}
}
