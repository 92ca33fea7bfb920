/*
 * Wraps one map reference as a single Serializable value; writing it succeeds only if the map and
 * all its keys and values are serializable too.
 */
package com.cysabex.common.extend;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放入Bundle的Map（图片路径 → 消息序号）
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public SerializableMap(Map<String, Object> map) {
		this.map = map;
	}

	public Map<String, Object> getMap() {
		return map;
	}
}
