// Replacement for the Aliyun OSS Android SDK's OSSException, written for this app's calls.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	private static final long serialVersionUID = 1L;

	public OSSException(String message) {
		super(message);
	}

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
