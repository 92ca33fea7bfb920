// Replacement for com.android.http.RequestMap (android volley manager), written for this app's calls: form fields of a request body.
package com.android.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestMap {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public RequestMap() {
	}

	public RequestMap(String key, String value) {
		put(key, value);
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	Map<String, String> getParams() {
		return urlParams;
	}

	/** The fields as an application/x-www-form-urlencoded body in the given charset. */
	static byte[] encodeForm(Map<String, String> params, String charset) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
			return body.toString().getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Encoding not supported: " + charset, e);
		}
	}
}
