package com.cysabex.system;

public class TypeFactory {
	/**
	 * 
	 * 功能描述：根据类型获取对应的注册值实例
	 * 
	 * @param clazz
	 *            类型
	 * @return T 对应的注册值实例
	 */
	public static <T> T get(Class<T> clazz) {
		// Delegates to the shared repository and returns null if clazz was never registered.
		return (T) GlobalRepository.getInstance().getValue(clazz);
	}
}
