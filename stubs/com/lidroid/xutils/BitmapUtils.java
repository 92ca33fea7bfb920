// Replacement for xUtils 2's BitmapUtils, written for this app's calls: loads a bitmap from an http(s) URL or a local
// file into a view. Fetching and decoding run on background threads; callbacks and view changes on the main thread.
// Downloaded files are kept in the disk cache directory (the one the caller gives, else the app's cache dir), decoded
// bitmaps in a memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapUtils {

	private static final int THREAD_COUNT = 3;
	private static final int TIMEOUT_MS = 15 * 1000;
	private static final int BUFFER_SIZE = 8 * 1024;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	/** The uri each view was last asked to show: a late result for an older uri is not put in the view. */
	private static final Map<View, String> VIEW_URIS = Collections.synchronizedMap(new WeakHashMap<View, String>());

	private final Context context;
	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final BitmapDisplayConfig defaultDisplayConfig;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this(context, null);
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this(context, diskCachePath, (int) (Runtime.getRuntime().maxMemory() / 8));
	}

	/** memoryCacheSize: bytes of decoded bitmaps kept in memory. */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (diskCachePath == null || diskCachePath.length() == 0) {
			// With no path given, the cache here is always the internal cache dir, while xUtils 2
			// picks the external cache dir when external storage is mounted.
			this.diskCacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
		} else {
			this.diskCacheDir = new File(diskCachePath);
		}
		this.memoryCache = new LruCache<String, Bitmap>(Math.max(1, memoryCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		this.defaultDisplayConfig = new BitmapDisplayConfig();
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		defaultDisplayConfig.setBitmapMaxSize(new BitmapSize(metrics.widthPixels, metrics.heightPixels));
	}

	public BitmapUtils configDefaultLoadingImage(Bitmap bitmap) {
		defaultDisplayConfig.setLoadingDrawable(new BitmapDrawable(context.getResources(), bitmap));
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultDisplayConfig.setBitmapConfig(config);
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
		defaultDisplayConfig.setBitmapMaxSize(maxSize);
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	/**
	 * Shows uri in container: at once from the memory cache, else the loading image first and the
	 * bitmap when it is fetched (disk cache, local file or download) and decoded to the config's
	 * max size. A null config means the defaults as they are now.
	 */
	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
			BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		final BitmapLoadCallBack<T> callback = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		final BitmapDisplayConfig config = (displayConfig != null ? displayConfig : defaultDisplayConfig).cloneNew();
		VIEW_URIS.put(container, uri == null ? "" : uri);
		if (uri == null || uri.length() == 0) {
			callback.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = memoryCache.get(memoryKey(uri, config));
		if (cached != null) {
			callback.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		// The loading image is put straight into the view; xUtils 2 also calls the callback's
		// onPreLoad and onLoadStarted, which this replacement never calls.
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(config.getLoadingDrawable());
		} else {
			container.setBackgroundDrawable(config.getLoadingDrawable());
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				load(container, uri, config, callback);
			}
		});
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		if (uri == null) {
			return null;
		}
		return memoryCache.get(memoryKey(uri, config != null ? config : defaultDisplayConfig));
	}

	/** The downloaded file of uri in the disk cache, or null when it has not been downloaded. */
	public File getBitmapFileFromDiskCache(String uri) {
		if (uri == null) {
			return null;
		}
		File file = getCacheFile(uri);
		return file.exists() ? file : null;
	}

	private static String memoryKey(String uri, BitmapDisplayConfig config) {
		return uri + "#" + config.getBitmapMaxSize() + "#" + config.getBitmapConfig();
	}

	private static boolean isRemote(String uri) {
		String lower = uri.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	private static File localFile(String uri) {
		return new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
	}

	/** <md5 of uri><extension of the uri's last segment>, in the disk cache directory. */
	private File getCacheFile(String uri) {
		String name = uri;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		int at = name.indexOf('@');
		if (at >= 0) {
			name = name.substring(0, at);
		}
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot) : "";
		if (!ext.matches("\\.[A-Za-z0-9]{1,5}")) {
			ext = "";
		}
		return new File(diskCacheDir, md5(uri) + ext);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}

	private static boolean stillWanted(View container, String uri) {
		return uri.equals(VIEW_URIS.get(container));
	}

	/** Runs on a background thread. */
	private <T extends View> void load(final T container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callback) {
		Bitmap bitmap = null;
		BitmapLoadFrom from = BitmapLoadFrom.URI;
		try {
			File file;
			if (isRemote(uri)) {
				file = getCacheFile(uri);
				if (file.exists()) {
					from = BitmapLoadFrom.DISK_CACHE;
				} else {
					download(container, uri, file, config, callback);
				}
			} else {
				file = localFile(uri);
			}
			bitmap = decode(file, config);
		} catch (IOException e) {
			bitmap = null;
		}
		final Bitmap result = bitmap;
		final BitmapLoadFrom loadFrom = from;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					memoryCache.put(memoryKey(uri, config), result);
				}
				if (!stillWanted(container, uri)) {
					return;
				}
				if (result != null) {
					callback.onLoadCompleted(container, uri, result, config, loadFrom);
				} else {
					callback.onLoadFailed(container, uri, config.getLoadFailedDrawable());
				}
			}
		});
	}

	private <T extends View> void download(final T container, final String uri, File target,
			final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callback) throws IOException {
		// Downloaded files stay in this directory with no size limit and no eviction, while xUtils
		// 2 keeps them in a size-bounded LRU disk cache.
		if (!diskCacheDir.exists()) {
			diskCacheDir.mkdirs();
		}
		File temp = new File(target.getPath() + ".tmp" + Thread.currentThread().getId());
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			final long total = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[BUFFER_SIZE];
				long received = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					received += n;
					final long current = received;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (stillWanted(container, uri)) {
								callback.onLoading(container, uri, config, total, current);
							}
						}
					});
				}
			} finally {
				in.close();
				out.close();
			}
			if (!temp.renameTo(target)) {
				throw new IOException("Cannot write " + target);
			}
		} finally {
			conn.disconnect();
			temp.delete();
		}
	}

	/** Decodes file, sampled down by powers of two as long as it stays at least the config's max size. */
	private static Bitmap decode(File file, BitmapDisplayConfig config) {
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		BitmapSize max = config.getBitmapMaxSize();
		if (max != null && max.getWidth() > 0 && max.getHeight() > 0 && options.outWidth > 0
				&& options.outHeight > 0) {
			while (options.outWidth / (sample * 2) >= max.getWidth()
					&& options.outHeight / (sample * 2) >= max.getHeight()) {
				sample *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		options.inPreferredConfig = config.getBitmapConfig();
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
