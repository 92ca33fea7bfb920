/*
 * Thin aliases for CommonUtils.dip2px and px2dip that return exactly what those return.
 */
package com.cysabex.common.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算，同 CommonUtils.dip2px / px2dip
 */
public class DisplayUtils {

	public static int dp2px(Context context, float dpValue) {
		return CommonUtils.dip2px(context, dpValue);
	}

	public static int px2dp(Context context, float pxValue) {
		return CommonUtils.px2dip(context, pxValue);
	}
}
