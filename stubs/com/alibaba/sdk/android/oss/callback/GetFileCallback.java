// Replacement for the Aliyun OSS Android SDK's GetFileCallback, written for this app's calls. Called on a background thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface GetFileCallback {
	/** objectKey: the downloaded object's key; byteCount of totalSize bytes received so far. */
	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);

	/** filePath: the local file the object was written to. */
	void onSuccess(String objectKey, String filePath);
}
