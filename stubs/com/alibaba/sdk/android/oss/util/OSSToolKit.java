// Replacement for the Aliyun OSS Android SDK's OSSToolKit, written for this app's calls.
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

	/** "OSS <keyId>:<base64 of HMAC-SHA1(keySecret, content)>", the OSS Authorization header value. */
	public static String generateToken(String keyId, String keySecret, String content) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(keySecret.getBytes("UTF-8"), "HmacSHA1"));
			byte[] signature = mac.doFinal(content.getBytes("UTF-8"));
			return "OSS " + keyId + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException("Cannot sign the request", e);
		}
	}
}
