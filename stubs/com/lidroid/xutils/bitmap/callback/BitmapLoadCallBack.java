// Replacement for xUtils 2's BitmapLoadCallBack, written for this app's calls. Its methods are called on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	/** current of total bytes fetched so far (total is -1 when the server does not say). */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/** drawable: the configured load-failed image, or null. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
