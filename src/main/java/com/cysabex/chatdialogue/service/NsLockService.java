/*
 * Keeps the system keyguard disabled for as long as this service lives: onCreate disables it and
 * starts listening for screen-off, and onDestroy stops listening and re-enables it, so the two
 * must stay paired. The screen-off check reads the MessageAutoPlayOpen preference each time, so
 * turning that setting off takes effect at the next screen-off.
 */
package com.cysabex.chatdialogue.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cysabex.common.utils.PreferencesUtils;

/**
 * @ClassName: NsLockService.java
 * @Description: 锁屏服务：由LockScreenActivity启动。语音消息自动播放开启期间关闭系统锁屏(非安全锁屏)，
 *               使应用的锁屏界面代替它；灭屏时若自动播放已关闭，就恢复系统锁屏并停止服务。
 */
public class NsLockService extends Service {

	private static final String TAG = "NsLockService";

	private KeyguardManager.KeyguardLock mKeyguardLock;

	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
					&& !PreferencesUtils.getBoolean(context, "MessageAutoPlayOpen")) {
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = keyguardManager.newKeyguardLock(TAG);
		mKeyguardLock.disableKeyguard();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then disables the keyguard again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mScreenOffReceiver);
		mKeyguardLock.reenableKeyguard();
		super.onDestroy();
	}
}
