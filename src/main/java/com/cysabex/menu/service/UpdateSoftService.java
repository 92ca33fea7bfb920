/*
 * Downloads an install package in the background and reports on it through a single notification.
 * onStartCommand reads the app_name and downUrl extras, prepares the channel and the target file
 * download/<app_name>.apk, and starts a DownloadRunnable thread. That thread streams the response
 * into the file through downloadFile and posts progress, completion or failure messages to
 * handler, which is created with the service on the main thread and updates the notification. On
 * completion the handler opens the installer through a DownloadProvider address and stops the
 * service; the downloading flag makes any start during a download do nothing.
 */
package com.cysabex.menu.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cysabex.common.utils.DownloadProvider;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.standard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新服务：下载 downUrl 指向的安装包，通知栏显示进度，完成后打开安装界面。
 * 启动参数 app_name（应用名称，用于通知标题和文件名）、downUrl（下载地址）。
 */
public class UpdateSoftService extends Service {
	private static final String TAG = UpdateSoftService.class.getName();

	/**
	 * Every notify call uses this one id, so each progress, success or failure notice replaces the
	 * previous one instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 0x7f0a0101;
	private static final String CHANNEL_ID = "cysabex_update_soft";

	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private String appName;
	private String downUrl;
	private File updateFile;
	/**
	 * Set in onStartCommand and cleared by handler, both on the main thread; while true, new start
	 * commands are ignored.
	 */
	private boolean downloading = false;

	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 正在下载时不重复下载
		if (intent != null && !downloading) {
			appName = intent.getStringExtra("app_name");
			downUrl = intent.getStringExtra("downUrl");
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification channels exist from API 26; the channel is named after the app and uses
			// low importance, so repeated progress updates make no sound.
			if (Build.VERSION.SDK_INT >= 26) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						appName, NotificationManager.IMPORTANCE_LOW));
			}
			File dir = new File(Environment.getExternalStorageDirectory() + "/download/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// With app_name "Shop" the package lands at download/Shop.apk, the folder
			// DownloadProvider.openFile reads from, so the installer can later open it by name
			// alone.
			updateFile = new File(dir, appName + ".apk");
			downloading = true;
			showNotification(getString(R.string.update_soft_downloading) + " 0%", null);
			new Thread(new DownloadRunnable(), TAG).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void showNotification(String text, PendingIntent contentIntent) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(appName)
				.setContentText(text)
				.setAutoCancel(contentIntent != null);
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private Intent getInstallIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(DownloadProvider.getUri(this, updateFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				showNotification(getString(R.string.update_soft_downloading) + " " + msg.arg1 + "%", null);
				break;
			case DOWNLOAD_COMPLETE:
				downloading = false;
				Intent installIntent = getInstallIntent();
				// The same install intent serves both the notification tap and the immediate
				// startActivity below; FLAG_IMMUTABLE stops the receiving side from altering it.
				PendingIntent pendingIntent = PendingIntent.getActivity(UpdateSoftService.this, 0,
						installIntent, PendingIntent.FLAG_IMMUTABLE);
				showNotification(getString(R.string.update_soft_download_success), pendingIntent);
				// 下载完成直接打开安装界面
				startActivity(installIntent);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				downloading = false;
				showNotification(getString(R.string.update_soft_download_fail), null);
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载安装包，每增加5%更新一次通知
	 */
	private class DownloadRunnable implements Runnable {
		@Override
		public void run() {
			// The result message is obtained up front and its what chosen after the download, so
			// exactly one of DOWNLOAD_COMPLETE or DOWNLOAD_FAIL is sent; only an IOException leads
			// to DOWNLOAD_FAIL.
			Message msg = handler.obtainMessage();
			try {
				downloadFile(downUrl, updateFile);
				msg.what = DOWNLOAD_COMPLETE;
			} catch (IOException e) {
				LogUtils.e(TAG, "download " + downUrl + ": " + e.toString());
				msg.what = DOWNLOAD_FAIL;
			}
			msg.sendToTarget();
		}
	}

	private void downloadFile(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		connection.connect();
		int responseCode = connection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + responseCode);
		}
		// getContentLength gives -1 when the server sends no length; then no progress messages are
		// posted and the notice stays at 0% until the end.
		long totalSize = connection.getContentLength();
		InputStream in = connection.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buff = new byte[4096];
			long downloadSize = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buff)) > 0) {
				out.write(buff, 0, len);
				downloadSize += len;
				if (totalSize > 0) {
					// The product is taken in long before dividing. For a 3,000,000-byte file
					// after 160,000 bytes, 16,000,000 / 3,000,000 = 5, which is 5 above the last
					// sent 0, so 5% is posted and becomes lastPercent.
					int percent = (int) (downloadSize * 100 / totalSize);
					if (percent - lastPercent >= 5) {
						lastPercent = percent;
						Message msg = handler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0);
						msg.sendToTarget();
					}
				}
			}
			out.flush();
		} finally {
			// Both streams and the connection are closed whether the copy finished or threw.
			in.close();
			out.close();
			connection.disconnect();
		}
	}
}
