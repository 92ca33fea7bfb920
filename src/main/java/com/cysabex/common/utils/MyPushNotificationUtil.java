/*
 * Holds one shared, mutable static user ID string, initially empty, nothing else.
 */
package com.cysabex.common.utils;

/**
 * 定制的推送消息工具类
 *
 */
public class MyPushNotificationUtil {
    private static final String TAG = MyPushNotificationUtil.class.getName();
    private static final boolean D = true;

    public static String mUserId = "";  // 用户ID

}
