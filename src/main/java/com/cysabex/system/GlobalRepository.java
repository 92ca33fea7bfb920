/*
 * A process-wide store created eagerly as one instance, which keeps values in two separate maps,
 * one keyed by class and one by string name.
 */
package com.cysabex.system;

import java.util.HashMap;
import java.util.Map;

public class GlobalRepository {
	private static GlobalRepository instance = new GlobalRepository();

	private Map<Class<?>, Object> typeRepository = new HashMap<Class<?>, Object>();
	private Map<String, Object> stringRepository = new HashMap<String, Object>();

	private GlobalRepository() {

	}

	/**
	 * 
	 * 功能描述：根据类型获取对应注册的值
	 * 
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(Class<T> clazz) {
		// Returns null when nothing was stored under exactly this class; the cast holds because
		// setValue accepts only a value of the key's type.
		return (T) typeRepository.get(clazz);
	}

	/**
	 * 
	 * 功能描述：将自定义类型的值存储到系统实例里面
	 * 
	 * @param clazz
	 *            自定义类对应的类型
	 * @param value
	 *            自定义类对应的实例
	 */
	public <T> void setValue(Class<T> clazz, T value) {
		// Keys are exact Class objects, so a value stored under an implementation class is not
		// found under its interface; a second put replaces the first.
		typeRepository.put(clazz, value);
	}

	/**
	 * 
	 * 功能描述：根据键值获取对应注册的值
	 * 
	 * @param key
	 *            键值
	 * 
	 */
	public Object getValue(String key) {
		return stringRepository.get(key);
	}

	/**
	 * 
	 * 功能描述:将键值对的值存储到系统实例里面
	 * 
	 * @param key
	 *            键值
	 * @param value
	 *            键值对应的值
	 */
	public void setValue(String key, Object value) {
		stringRepository.put(key, value);
	}

	public static final GlobalRepository getInstance() {
		return instance;
	}

}
