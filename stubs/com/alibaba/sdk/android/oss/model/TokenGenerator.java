// Replacement for the Aliyun OSS Android SDK's TokenGenerator, written for this app's calls.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {
	/** Returns the Authorization header value for a request described by these parts. */
	String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
