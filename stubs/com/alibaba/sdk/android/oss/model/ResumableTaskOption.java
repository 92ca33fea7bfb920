// Replacement for the Aliyun OSS Android SDK's ResumableTaskOption, written for this app's calls.
package com.alibaba.sdk.android.oss.model;

public class ResumableTaskOption {
	private int autoRetryTime = 0;
	private int threadNum = 1;

	/** How many times a broken download is taken up again from where it stopped. */
	public void setAutoRetryTime(int autoRetryTime) {
		this.autoRetryTime = autoRetryTime;
	}

	/** Kept only: this replacement fetches an object over one connection. */
	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public int getAutoRetryTime() {
		return autoRetryTime;
	}

	public int getThreadNum() {
		return threadNum;
	}
}
