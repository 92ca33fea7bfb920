// Replacement for the Aliyun OSS Android SDK's AccessControlList, written for this app's calls.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	/**
	 * Only public-read exists here; the SDK also has private and public-read-write.
	 */
	PUBLIC_READ("public-read");

	private final String headerValue;

	AccessControlList(String headerValue) {
		this.headerValue = headerValue;
	}

	/** The value sent in the x-oss-object-acl header of an upload. */
	@Override
	public String toString() {
		return headerValue;
	}
}
