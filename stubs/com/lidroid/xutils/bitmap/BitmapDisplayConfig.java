// Replacement for xUtils 2's BitmapDisplayConfig, written for this app's calls: how one bitmap load is decoded and shown.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	private BitmapSize bitmapMaxSize;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	/** A copy, so that later changes of this config leave a load already started alone. */
	public BitmapDisplayConfig cloneNew() {
		BitmapDisplayConfig copy = new BitmapDisplayConfig();
		copy.bitmapMaxSize = bitmapMaxSize;
		copy.loadingDrawable = loadingDrawable;
		copy.loadFailedDrawable = loadFailedDrawable;
		copy.bitmapConfig = bitmapConfig;
		return copy;
	}
}
