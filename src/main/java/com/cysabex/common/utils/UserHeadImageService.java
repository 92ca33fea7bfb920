/*
 * Fetches user avatar bitmaps through layered lookups: the shared MemoryCache, then a ".png.xy"
 * file on external storage, then the vCard avatar over the authenticated XMPP connection, then the
 * bundled default_head drawable. Remote fetches run on background threads through ImageRunnable. A
 * fetched image is cached, written to disk and posted to a caller's Handler as message 3004, which
 * ImageViewHandler applies to an ImageView. Most entry points return a local or default bitmap at
 * once and let the handler deliver the update later. Two variants block the caller up to five
 * seconds before rereading local storage.
 */
package com.cysabex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cysabex.chatdialogue.tools.MemoryCache;
import com.cysabex.chatdialogue.tools.XmppConnection;
import com.cysabex.common.CysaBexApp;
import com.cysabex.standard.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.provider.VCardProvider;

/**
 * 此类用于从服务器获取用户头像（使用xmpp协议中的vcard服务），获取到的头像将会缓存到本地存储
 */
public class UserHeadImageService {

	private static final String LogTag = "UserHeadImageService";
	/**
	 * Created lazily by getInstance on first call.
	 */
	private static UserHeadImageService instance = null;
	
	//刷新缓存
	public void refreshCached(final Context context){
		Handler handler = null;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The keys are copied first because the fetches started in the loop put entries
				// back into the same MemoryCache while it is being iterated.
				Set<String> cacheKeySet = new HashSet<String>(MemoryCache.getInstance().keySet());
				for (String userId : cacheKeySet) {
					// The handler is null, so refreshed images only reach the memory cache and
					// disk, never a view.
					cacheHeadImageOfUser(context, userId, handler);
				}
			}
		}).start();
	}
	

	
	private UserHeadImageService(){
		
	}
	
	public static UserHeadImageService getInstance() {
		if (instance == null) {
			instance = new UserHeadImageService();
		}
		return instance;
	}
	
	/**
	 * Returns null when the server is unreachable. Otherwise it returns the local or default
	 * bitmap at once while the vCard fetch continues on its own thread.
	 */
	private synchronized Bitmap cacheHeadImageOfUser(Context context, String userId,
			Handler handler){
		Bitmap ret = null;
		if (NetworkUtils.isServerConnectable()) {
			ret = getUserNewHeadImage(context, userId, handler);
		}
		return ret;
	}
	
	public Bitmap getUserHeadImage(Context context, String userId){
		// loadDefault is false here, but cacheHeadImageOfUser goes through getUserNewHeadImage,
		// whose lookup uses loadDefault true and writes the default to disk when nothing is
		// stored.
		Bitmap local = getLocalUserHeadImage(context, userId, false);
		if (local == null) {
			local = cacheHeadImageOfUser(context, userId, null);
		}
		if (local == null) {
			// Reached when the server is unreachable and nothing is stored locally.
			local = getDefaultUserHeadImage(context, userId);
		}
		return local;
	}
	
	public Bitmap getUserHeadImage(Context context, String userId, ImageView imageView) {
		// With loadDefault true a missing image is replaced by the saved default, so the remote
		// fetch below runs only if that default bitmap is also null.
		Bitmap local = getLocalUserHeadImage(context, userId);
		if (local == null) {
			local = cacheHeadImageOfUser(context, userId, 
					new ImageViewHandler(imageView));
		}
		else if (local == null) {
			local = getDefaultUserHeadImage(context, userId);
		}
		return local;
	}
	
	public Bitmap getUserHeadImage(Context context, String userId, Handler handler){
		Bitmap local = getLocalUserHeadImage(context, userId, false);
		if (local == null) {
			local = cacheHeadImageOfUser(context, userId, handler);
		}
		if (local == null) {
			local = getDefaultUserHeadImage(context, userId);
		}
		return local;
	}
	
	public Bitmap getSelfHeadImage(Context context, ImageView imageView) {
		return getUserHeadImage(context, CysaBexApp.getLoginUserId(), new ImageViewHandler(imageView));
	}
	
	public Bitmap getSelfHeadImage(Context context, Handler handler) {
		return getUserHeadImage(context, CysaBexApp.getLoginUserId(), handler);
	}
	
	//获取头像
	public void getUserheadPortrait(Context context, String id, ImageView iv, int position){
		// Tagging the view with the id lets the task drop its result if the view has since been
		// reused for another user.
		iv.setTag(id);
		new getHeadImage(context, iv, id).execute(id);
	}
	
	/**
	 * 获取本地存储的头像 。<br>
	 * 优先从缓存加载，再次从sd卡上加载（如果存在的话）， <br>
	 * 如果不存在，并且loadDefault为true，则加载默认头像
	 * @param context
	 * @param user
	 * @param loadDefault
	 * @return
	 */
	public Bitmap getLocalUserHeadImage(Context context, String user, boolean loadDefault) {
		// Memory is checked first; a disk hit also fills the memory cache inside
		// getImageFromLocalStorage.
		Bitmap bitmap = MemoryCache.getInstance().get(user);
		if (bitmap == null) {
			bitmap = getImageFromLocalStorage(user);
		}
		if(bitmap == null && loadDefault){
			bitmap = getDefaultUserHeadImage(context, user);
			// The default is written under userHeadStoragePath. getImageFromLocalStorage reads
			// from that path only when MyPushNotificationUtil.mUserId is empty.
			saveUserImage(user, bitmap);
		}
		return bitmap;
	}
	
	public Bitmap getLocalUserHeadImage(Context context, String user) {
		return getLocalUserHeadImage(context, user, true);
	}
	
	
	private Bitmap getDefaultUserHeadImage(Context context, String userId){
		Bitmap bitmap = ImageUtils.readBitMap(context, R.drawable.default_head);
		return bitmap;
	}

	public Bitmap getImageFromVCard(String user) {
		Bitmap bmp = null;
		ByteArrayInputStream is = null;
		long startTick = 0;
		try {
			XMPPConnection conn = XmppConnection.getUtils().getConnection();
			if (conn != null && conn.isAuthenticated()) {
				VCard vcard = new VCard();
				// Registering VCardProvider for the vcard-temp namespace lets Smack parse the
				// vCard reply into the VCard object.
				ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp", new VCardProvider());
				startTick = System.currentTimeMillis();

				//限制最大超时时间
				SmackConfiguration.setPacketReplyTimeout(30000);
				// The JID is built as user@serviceName of the current connection.
				vcard.load(conn, user + "@" + conn.getServiceName());
				LogUtils.w(LogTag, "used milli: " + (System.currentTimeMillis() - startTick));

				if (vcard != null && vcard.getAvatar() != null) {
					is = new ByteArrayInputStream(vcard.getAvatar());
				}
			}
		} catch (Exception e) {
			LogUtils.w(LogTag, "used milli: " + (System.currentTimeMillis() - startTick));
			e.printStackTrace();
		}
		
		// 下面是防止大图片导致应用崩溃情况出现
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 100x100 avatar takes 20,000 bytes
		// rather than 40,000.
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
		
		bmp = BitmapFactory.decodeStream(is, null, bitmapOptions);
		return bmp;
	}
	
	/**
	 * Null bitmaps are skipped, and a write failure is only logged, so callers cannot tell whether
	 * the file exists.
	 */
	private void saveUserImage(String user, Bitmap bitmap) {
		if (bitmap != null) {

			String imageSDCardPath = userHeadStoragePath(user);
			File file = new File(imageSDCardPath);
			try {
				LogUtils.w(LogTag, "将要写入头像文件：" + imageSDCardPath);
				ImageUtils.saveBitmapToFile(bitmap, file, user);
			} catch (IOException e) {
				LogUtils.w(LogTag, "写入头像失败！");
				e.printStackTrace();
			}
		}
	}

	private Bitmap getImageFromLocalStorage(String user) {
		Bitmap bmp = null;
		String imageSDCardPath;
		//判断当前用户ID是否为空,如果不为空则到sd卡的userId目录下读取图片,如果为空则到用户头像存储目录下读取图片
		if(!MyPushNotificationUtil.mUserId.equals(""))
		{
			// The path is the external storage root, then a folder named after the logged-in push
			// user id, then the file name.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MyPushNotificationUtil.mUserId + File.separator;
			imageSDCardPath = path + File.separator+user + ".png.xy";
		}
		else
		{
			imageSDCardPath = userHeadStoragePath(user);
		}
		
		LogUtils.w(LogTag, "尝试获取本地存储的头像，path="+imageSDCardPath);
		File file = new File(imageSDCardPath);
		if (file.exists()) {
			LogUtils.w(LogTag, "头像存在！");

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageSDCardPath, options);

			// The sample size is asked to keep the decoded image near 128*128 = 16,384 pixels.
			options.inSampleSize = ImageUtils.computeSampleSize(options, -1, 128 * 128);
			options.inJustDecodeBounds = false;

			options.inInputShareable = true;
			options.inPurgeable = true;
			try {
				bmp = BitmapFactory.decodeFile(imageSDCardPath, options);
			}
			catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		else {
			LogUtils.w(LogTag, "头像不存在！");
		}
		
		// Only successful decodes are cached, so a missing file is retried from disk on every
		// lookup.
		if (bmp != null) {
			MemoryCache cacheSvc = MemoryCache.getInstance();
			cacheSvc.put(user, bmp);
		}
		
		return bmp;
	}
	
	public Bitmap getUserNewHeadImage(Context context ,String user, final Handler handler){
		
		// loadDefault true means a user with no stored avatar gets the default written to disk
		// before the remote fetch starts.
		Bitmap local = getLocalUserHeadImage(context, user);
		// The callback runs on the worker thread. sendToTarget hands the image to the handler's
		// own thread.
		ImageCB callback = new ImageCB() {
			@Override
			public void onGotImage(Bitmap image) {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					// 3004 is the only code ImageViewHandler acts on.
					msg.what = 3004;
					msg.obj = image;
					msg.sendToTarget();
				}
			}
		};
		ImageRunnable runnable = new ImageRunnable(this, context, user, callback);
		new Thread(runnable).start();
		
		// Only reachable if the default lookup above also produced null.
		if (local == null) {
			local = getDefaultUserHeadImage(context, user);
		}
		return local;
	}
	
	public Bitmap getUserNewHeadImage(final Context context, final Handler handler,
			final String userId){
		final Object lock = new Object();
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// newImage is the local or default bitmap, not the remote one. The handler
				// therefore gets it at once and may get the vCard image later through the
				// ImageRunnable callback.
				Bitmap newImage = getUserNewHeadImage(context, userId, handler);
				if (newImage != null && handler != null) {
					Message message = handler.obtainMessage();
					message.what = 3004;
					message.obj = newImage;
					message.sendToTarget();
				}
				synchronized (lock) {
					lock.notify();
				}
			}
		});
		t.start();
		
		try {
			synchronized (lock) {
				// Waits at most 5,000 ms. The reread below then picks up whatever the worker
				// cached or saved by that point.
				lock.wait(5 * 1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Bitmap ret = getLocalUserHeadImage(context, userId);
		if (ret == null) {
			ret = getDefaultUserHeadImage(context, userId);
		}
		return ret;
	}
	
	public Bitmap getUserHeadImage(final Context context, final Handler handler, final String userId) {
		final Object lock = new Object();
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				getUserHeadImage(context, userId, handler);
				synchronized (lock) {
					lock.notify();
				}
			}
		});
		t.start();
		
		try {
			synchronized (lock) {
				lock.wait(5 * 1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// loadDefault false avoids writing the default to disk from the calling thread.
		Bitmap ret = getLocalUserHeadImage(context, userId, false);
		if (ret == null) {
			ret = getDefaultUserHeadImage(context, userId);
		}
		return ret;
	}
	
	public Bitmap getSelfNewHeadImage(Context context, Handler handler) {
		return getUserNewHeadImage(context, handler, CysaBexApp.getLoginUserId());
	}
	
	/**
	 * Fetches the vCard avatar and compares its MD5 with the cached entry through isEqualsTo. A
	 * differing or missing entry is replaced in memory and on disk. An equal entry reuses the
	 * cached Bitmap object, so views keep the same instance.
	 */
	private static class ImageRunnable implements Runnable {
		
		ImageCB callback = null;
		UserHeadImageService imgSvc;
		private String userId;
		
		public ImageRunnable(UserHeadImageService userHeadImageService,
				Context context, String userId, ImageCB callback) {
			imgSvc = userHeadImageService;
			this.userId = userId;
			this.callback = callback;
		}

		@Override
		public void run() {
			MemoryCache cacheSvc = MemoryCache.getInstance();
			Bitmap bitmap = imgSvc.getImageFromVCard(userId);
			if (bitmap != null) {
				String md5 = MD5Utils.getBitmapMD5(bitmap);
				boolean useRemote = false;
				if (cacheSvc.containsKey(userId)) {
					if (!cacheSvc.isEqualsTo(userId, md5)) {
						useRemote = true;
					}
					else {
						bitmap = cacheSvc.get(userId);
					}
				}
				else {
					useRemote = true;
				}
				
				if (useRemote) {
					cacheSvc.put(userId, bitmap);
					imgSvc.saveUserImage(userId, bitmap);
				}
			}
			
			// No callback fires when the vCard had no avatar or the load failed.
			if (callback != null && bitmap != null) {
				callback.onGotImage(bitmap);
			}
		}
		
	}
	
	private static interface ImageCB {
		public void onGotImage(Bitmap image);
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so an
	 * instance must be built on the UI thread to touch the ImageView.
	 */
	public static class ImageViewHandler extends Handler{
		private ImageView mImageView;
		
		public ImageViewHandler(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3004:
				mImageView.setImageBitmap((Bitmap)msg.obj);
				break;

			default:
				break;
			}
			// Unknown codes are ignored and passed to the base Handler.
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * Loads one avatar on AsyncTask's background thread. Both the handler update and the final
	 * result are applied only while the view's tag still equals tagId.
	 */
	class getHeadImage extends AsyncTask<String, Void, Bitmap> {
		private Context context;
		private String tagId;
		private ImageView iv;
		private Handler handler;
		public getHeadImage(Context context, ImageView iv, String tagId) {
			this.context = context;
			this.tagId = tagId;
			this.iv = iv;
			// Built in the constructor, which runs on the thread calling execute, so the handler
			// posts to that thread.
			handler = new ImageViewHandler(iv) {
				@Override
				public void handleMessage(Message msg) {
					if (tagId.equals(iv.getTag())) {
						super.handleMessage(msg);
					}
				}
			};
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			// Runs off the UI thread, so the blocking local or default lookup does not stall
			// drawing.
			Bitmap bitm = getUserHeadImage(context, arg0[0], handler);
			return bitm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread. A reused view whose tag changed keeps its newer image.
			if (iv.getTag().equals(tagId)) {
				iv.setImageBitmap(result);
				iv.invalidate();
			}

		}

	}
	
	//获取用户头像本地存储路径
	private static String userHeadStoragePath(String userId) {
		String path = FileManager.getFileSavePath(FileOssManager.OSSBucketType.UserHeadBucket);
		// Adds a separator only when missing, so "/sdcard/heads" and "/sdcard/heads/" both yield
		// "/sdcard/heads/u1.png.xy" for user u1.
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		path += userId + ".png.xy";
		return path;
	}
}
