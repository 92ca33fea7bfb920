/*
 * Reads the default display's metrics once, in the constructor, through the activity's window
 * manager, and keeps only the height in pixels.
 */
package com.cysabex.common.dialog.Slider;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * @Description:屏幕尺寸（像素）
 */
public class ScreenInfo {

	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
