// Replacement for the Aliyun OSS Android SDK's AuthenticationType, written for this app's calls.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	/** Requests are signed on the device by the global TokenGenerator (key id and key secret). */
	ORIGIN_AKSK
}
