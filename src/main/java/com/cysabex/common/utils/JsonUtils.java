/*
 * Parses response text into a ResultItem built around a JSONObject. When the text is null or not
 * an object, an empty item is returned instead.
 */
package com.cysabex.common.utils;

import com.cysabex.common.others.http.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析工具类
 */
public class JsonUtils {
	private static final String TAG = JsonUtils.class.getName();

	/**
	 * Never returns null: text that is not a JSON object (for example a volley error message)
	 * gives an empty item, whose getters return null / 0.
	 */
	public static ResultItem getResultItemByJson(String json) {
		JSONObject object = null;
		if (json != null) {
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				// The full offending text goes to the log.
				LogUtils.w(TAG, "not a json object: " + json);
			}
		}
		return new ResultItem(object);
	}
}
