/*
 * Application subclass that, at process start, loads the industry version spec and builds the
 * shared AppBean from the package name, the app_type string resource and the spec's industry type
 * id. It also records the installed version code and package name and initialises RequestManager.
 * If the spec cannot be loaded, it shows a toast and kills the process. Its static getters give
 * app-wide access to the context, the base info and the login user. A concurrent key/value map
 * serves as in-memory storage shared by screens for the life of the process.
 */
package com.cysabex.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.android.http.RequestManager;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.industry.VersionSpecFactory;
import com.cysabex.industry.VersionSpecMissingException;
import com.cysabex.industry.XYIndustryType;
import com.cysabex.industry.XYIndustryVersionSpec;
import com.cysabex.standard.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CysaBexApp extends Application {
	
	private static final String TAG = CysaBexApp.class.getName();
	/**
	 * Stays null until buildBaseInfo succeeds; getLoginUserId and getAppType dereference it
	 * without a null check.
	 */
	private static AppBean sBaseInfo = null;
	/**
	 * Assigned only at the end of a successful init, so getContext, getInstance and getResource
	 * return null or throw before then.
	 */
	private static Context mCommonContext = null;
	public static int localVersion = 0;
	
	public static String packgename = "";
	
	
	
	public static String getPackgename() {
		return packgename;
	}

	public static int getLocalVersion() {
		return localVersion;
	}

	public static AppBean getBaseInfo() {
		return sBaseInfo;
	}

	/**
	 * Industry type id becomes a decimal string, for example 3 gives "3". If the spec is missing,
	 * the exception is printed and sBaseInfo keeps its previous value.
	 */
	public void buildBaseInfo() {
		try {
			XYIndustryVersionSpec spec = VersionSpecFactory.getSpec();
			XYIndustryType industryType = spec.industryType();
			sBaseInfo = new AppBean(this.getPackageName(), getResources().getString(R.string.app_type), Integer.toString(industryType.typeID()));
		} catch (VersionSpecMissingException e1) {
			e1.printStackTrace();
		}
	}
	
	public static Context getContext() {
		return mCommonContext;
	}

	public static CysaBexApp getInstance(){
		return ((CysaBexApp)mCommonContext);
	}
	
	public static Resources getResource(){
		return mCommonContext.getResources();
	}
	
	
	/**
	 * 获取登录用户Id
	 * @return
	 */
	public static String getLoginUserId() {
		// A null user id, as before init or setUsrId is called, is returned as "" so callers can
		// concatenate it.
		String result = sBaseInfo.getUsrId();
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * 获取app类型
	 * @return
	 */
	public static AppBean.AppType getAppType() {
		return sBaseInfo.getAppType();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
		Log.d(TAG, "onCreate");
    }

	/**
	 * 初始化
	 */
	private void init() {
		// Order matters: the spec must load before onSpecLoaded and buildBaseInfo, which both read
		// it, and the context is published last.
		boolean succ = VersionSpecFactory.autoLoadSpecImpl(this.getApplicationContext());
		if (succ) {
			LogUtils.i(TAG, "装载产业版本配置接口成功");
			try {
				VersionSpecFactory.getSpec().onSpecLoaded(getApplicationContext());
			} catch (VersionSpecMissingException e) {
				e.printStackTrace();
			}
			// 构造基础信息
			try {
				buildBaseInfo();
				PackageManager pm = this.getApplicationContext().getPackageManager();
		        // 获取当前应用的版本号和包名
		        PackageInfo pi = pm.getPackageInfo(this.getPackageName(),0);
		        // These stay at 0 and "" if the package lookup throws.
		        localVersion = pi.versionCode;
		        packgename = pi.packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			//初始化网络请求
			RequestManager.getInstance().init(this);
			
			mCommonContext = this;
		} else {
			LogUtils.i(TAG, "装载产业版本配置接口失败");
			
			CommonUtils.showToast(this.getApplicationContext(), R.string.missing_version_spec);
			
			// Ends the process with status -3 right after queueing the toast.
			System.exit(-3);
		}
	}


	public void exit() {
		System.exit(0);
	}
	
	/**
	 * ConcurrentHashMap rejects null keys and values with NullPointerException. BaseWebActivity
	 * keeps its URL history stacks here, so they outlive single activity instances.
	 */
	private Map<String, Object> localBundle = new ConcurrentHashMap<String, Object>();
	public Map<String, Object> getLocalBundle() {
		return localBundle;
	}
	
	public void addToBundle(String key, Object value) {
		this.localBundle.put(key, value);
	}
	
	public void removeFromBundle(String key) {
		this.localBundle.remove(key);
	}
	
	public Object getLocalValue(String key) {
		return this.localBundle.get(key);
	}
	
	
}
