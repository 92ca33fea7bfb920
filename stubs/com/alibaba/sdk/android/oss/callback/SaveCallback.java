// Replacement for the Aliyun OSS Android SDK's SaveCallback, written for this app's calls. Called on a background thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {
	/** objectKey: the uploaded object's key; byteCount of totalSize bytes sent so far. */
	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);

	void onSuccess(String objectKey);
}
