/*
 * Wraps one JSONObject and reads typed values without throwing. Every getter goes through
 * getValue, which turns JSON null into Java null, and the numeric getters build on each other: int
 * on long, long and float on double. getItem and getItems wrap nested objects in new ResultItem
 * instances, so nested reads follow the same rules.
 */
package com.cysabex.common.others.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <P>
 * Description:网络请求返回的JSON对象封装
 * <p/>
 * Values are read by key. An absent key (or a JSON null) gives null for text, nested objects and
 * arrays, and 0 / false for numbers and booleans. Numbers written as text are accepted.
 */
public class ResultItem {

	private JSONObject mJson;

	public ResultItem(JSONObject json) {
		// A null object becomes an empty one, so every getter then returns its absent-key default
		// instead of failing.
		this.mJson = (json == null) ? new JSONObject() : json;
	}

	private Object getValue(String key) {
		Object value = mJson.opt(key);
		// opt gives null for a missing key and JSONObject.NULL for an explicit null; both end up
		// as null here.
		return (value == JSONObject.NULL) ? null : value;
	}

	/**
	 * Any value as text: numbers in their JSON form, nested objects and arrays as JSON text.
	 */
	public String getString(String key) {
		Object value = getValue(key);
		return (value == null) ? null : value.toString();
	}

	public int getIntValue(String key) {
		// Takes the long result and casts it, so it keeps the same parsing rules; a long beyond
		// int range keeps only its low 32 bits.
		return (int) getLongValue(key);
	}

	/**
	 * Integers keep their exact value (ids, times in ms); other values go through getDoubleValue,
	 * e.g. "640.0" gives 640.
	 */
	public long getLongValue(String key) {
		Object value = getValue(key);
		if (value instanceof Integer || value instanceof Long) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				// Whole-number text such as "1700000000000" is parsed as a long, keeping digits a
				// double could lose beyond 2^53.
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				// not a whole number: read below as a decimal
			}
		}
		return (long) getDoubleValue(key);
	}

	public double getDoubleValue(String key) {
		Object value = getValue(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public float getFloatValue(String key) {
		return (float) getDoubleValue(key);
	}

	public boolean getBooleanValue(String key) {
		Object value = getValue(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any non-zero number counts as true, e.g. 0.5 or -1.
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			// Only "true" in any letter case or exactly "1" count as true; "yes" or "0" give
			// false.
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		return false;
	}

	/**
	 * 子对象，不存在时返回null
	 */
	public ResultItem getItem(String key) {
		Object value = getValue(key);
		if (value instanceof JSONObject) {
			return new ResultItem((JSONObject) value);
		}
		return null;
	}

	/**
	 * 对象数组，不存在时返回null；数组中不是对象的元素被跳过
	 */
	public List<ResultItem> getItems(String key) {
		Object value = getValue(key);
		if (!(value instanceof JSONArray)) {
			return null;
		}
		JSONArray array = (JSONArray) value;
		List<ResultItem> items = new ArrayList<ResultItem>();
		// An empty array gives an empty list, not null; non-object elements are dropped, so list
		// positions may not match array positions.
		for (int i = 0; i < array.length(); i++) {
			Object element = array.opt(i);
			if (element instanceof JSONObject) {
				items.add(new ResultItem((JSONObject) element));
			}
		}
		return items;
	}
}
