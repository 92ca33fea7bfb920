/*
 * Loads network images into ImageViews through one lazily built Volley ImageLoader. Its cache is
 * an in-memory LruCache sized in bytes, and every call shares the same request queue and cache.
 */
package com.cysabex.common.volley.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cysabex.common.CysaBexApp;

/**
 * @description 网络图片加载（Volley ImageLoader，内存缓存为可用内存的1/8）
 */
public class ImageCacheManger {

	private static ImageLoader mImageLoader;

	private static synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(CysaBexApp.getContext());
			// The limit and sizeOf are both in bytes: with 256 MB of max memory the cache holds 32
			// MB, and a 1000x1000 ARGB_8888 bitmap counts as 4,000,000.
			int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					// The key is the one ImageLoader passes in, which it derives from the URL
					// rather than using the bare URL.
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	/**
	 * Shows loadingBitmap until the image at url arrives, errorBitmap if it cannot be loaded.
	 */
	public static void loadImage(String url, final ImageView imageView, final Bitmap loadingBitmap,
			final Bitmap errorBitmap) {
		// Must run on the main thread, as ImageLoader requires. On a cache miss, onResponse is
		// first called at once with a null bitmap, which shows loadingBitmap, and called again
		// once the image arrives.
		getImageLoader().get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					imageView.setImageBitmap(response.getBitmap());
				} else if (loadingBitmap != null) {
					imageView.setImageBitmap(loadingBitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorBitmap != null) {
					imageView.setImageBitmap(errorBitmap);
				}
			}
		});
	}
}
