package com.cysabex.common.base;

/**
 * 全局配置类
 */
public class AppEnv {
	/*页面动作*/
	public static boolean isMenuShowAction = false;
}
