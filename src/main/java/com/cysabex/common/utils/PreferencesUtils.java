/*
 * Reads and writes single boolean, int and string values in the app's default SharedPreferences.
 * Every call fetches the preferences from the given Context, and every write commits its own
 * one-value edit.
 */
package com.cysabex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cysabex.common.CysaBexApp;

/**
 * SharedPreferences工具类，所有值存在应用的默认配置文件中
 */
public class PreferencesUtils {

	/**
	 * 配置文件名：前缀加应用包名
	 */
	public static String getPreferencesName(String prefix) {
		// Only builds a name; the read and write methods below always use the default preferences
		// file, not a file with this name.
		return prefix + CysaBexApp.getPackgename();
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	/**
	 * As with SharedPreferences itself, a key that holds a value of another type throws
	 * ClassCastException; this applies to every getter here.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * commit() writes on the calling thread and returns whether the value reached storage, so a
	 * false return means it may not be saved.
	 */
	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean putString(Context context, String key, String value) {
		return getPreferences(context).edit().putString(key, value).commit();
	}
}
