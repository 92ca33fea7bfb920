// Replacement for the Aliyun OSS Android SDK's OSSServiceProvider, written for this app's calls.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static OSSService service;

	public static synchronized OSSService getService() {
		if (service == null) {
			service = new OSSService();
		}
		return service;
	}
}
