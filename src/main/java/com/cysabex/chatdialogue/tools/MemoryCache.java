/*
 * A process-wide bitmap cache behind a lazily created singleton; sizes are counted in bytes, so
 * the limit is a memory budget rather than an entry count.
 */
package com.cysabex.chatdialogue.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.cysabex.common.utils.MD5Utils;

import java.util.Set;

/**
 * 图片内存缓存（按用户ID或本地路径），最近最少使用的先移除，总大小不超过可用内存的1/8
 */
public class MemoryCache {

	private static MemoryCache instance;

	private LruCache<String, Bitmap> mCache;

	private MemoryCache() {
		// One eighth of the heap limit in bytes, so a 256 MB limit gives 32 MB; the min keeps the
		// int cast from overflowing.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		return mCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	public Set<String> keySet() {
		// snapshot returns a copy, so callers may iterate while the cache changes, and reading it
		// does not refresh any entry's recency.
		return mCache.snapshot().keySet();
	}

	public boolean containsKey(String key) {
		return key != null && mCache.snapshot().containsKey(key);
	}

	/**
	 * 缓存中的图片与给定MD5（MD5Utils.getBitmapMD5）是否相同
	 */
	public boolean isEqualsTo(String key, String md5) {
		Bitmap bitmap = get(key);
		return bitmap != null && md5 != null && md5.equals(MD5Utils.getBitmapMD5(bitmap));
	}
}
