package com.cysabex.common.others.db;

/**
 * These fields are mutable statics: a change made anywhere is seen by every reader.
 */
public class Parameters {
	/**
	 * 发广播所用的Action
	 */
	public static String TABACTION = "com.cysabex.c.tabactivity";
	/**
	 * 日志
	 */
	public static String TAG = "APP";
	/**
	 * 接收最新信息使用 1:移动端 2:广告机 3:Pad
	 */
	public static String STATUSTYPE = "1";
	/**
	 * 接受广播所用handler消息
	 */
	public static String APPID = "1";
	/**
	 * 本地发送消息时用到
	 */
	public static String A_ID = "1";
	/**
	 * 发布版本设置为false
	 */
	public static boolean showLog = true;
}
