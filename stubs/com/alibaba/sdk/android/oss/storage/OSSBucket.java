// Replacement for the Aliyun OSS Android SDK's OSSBucket, written for this app's calls.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
	private final String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
}
