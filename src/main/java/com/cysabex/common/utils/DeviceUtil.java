/*
 * Reads device facts: an id from ANDROID_ID, with Build.SERIAL as the fallback when that is null
 * or empty, and the current locale as text.
 */
package com.cysabex.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * 设备信息工具类
 */
public class DeviceUtil {

	/**
	 * 设备号：ANDROID_ID，没有时用序列号
	 */
	public static String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtils.isEmpty(deviceId)) {
			deviceId = Build.SERIAL;
		}
		return deviceId;
	}

	/**
	 * 当前语言，例如 "zh_CN"
	 */
	public static String getCurrentLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Locale.toString joins language and country with an underscore, and gives only the
		// language when no country is set.
		return locale.toString();
	}
}
