/*
 * Checks whether the server has a newer build of this app and, if so, opens the update prompt.
 * getAppNewVersion only sends the request through MenuService; the reply comes back through the
 * listener passed to the constructor, and the caller then hands it to setAppVersion.
 */
package com.cysabex.menu.bo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.menu.activity.NewVersionAppTipActivity;
import com.cysabex.menu.service.MenuService;

public class AppVersionBo extends BaseBo {

	private MenuService menuService;
	public static String appNewVersion = "AppNewVersion";
	/**
	 * Static, and written only when a newer build is found, so it keeps any earlier value
	 * otherwise.
	 */
	public static String downloadLink;
	
	public AppVersionBo(Context ctx, BaseService.ServiceListener listener) {
		super(ctx, listener);
		menuService = new MenuService(ctx, listener);
	}

	public void getAppNewVersion() {
		menuService.getAppNewVersion();
	}

	/**
	 * The context must be an Activity, because it is cast to one to start the prompt.
	 */
	public void setAppVersion(ResultItem result) {
		ResultItem versionData = result.getItem("data");
		if (versionData != null) {
			String version = versionData.getString("version");
			int versionCode = versionData.getIntValue("versionCode");
			try {
				// Compares the server versionCode with the installed one: server 12 against local
				// 10 opens the prompt, while 10 against 10 does nothing.
				PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
		        int localVersionCode = packageInfo.versionCode;
		        String versionName = packageInfo.versionName;
		        // A newer version on the server opens the update prompt
		        if (versionCode > localVersionCode) {
		        	downloadLink = versionData.getString("downloadLink");
	        		Intent intent = new Intent((Activity)context, NewVersionAppTipActivity.class);
	        		((Activity) context).startActivityForResult(intent, 1);
		        } 
			} catch (PackageManager.NameNotFoundException e) {
				// If the app's own package lookup fails, the error is only logged and no prompt is
				// shown.
				e.printStackTrace();
			}
		}
	}
}
