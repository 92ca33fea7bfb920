/*
 * Adds and removes one full-screen, translucent window holding the lock view through the owning
 * activity's WindowManager. lock and unlock are synchronized and tracked by isLocked, so repeated
 * calls do nothing and removeView is called only for a view that was added. setLockView must come
 * before lock, since lock does nothing while no view is set.
 */
package com.cysabex.chatdialogue.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * @ClassName: LockLayer.java
 * @Description: 锁屏层：把锁屏视图作为一个全屏窗口盖在所属Activity之上，并可显示在系统锁屏之上。
 */
public class LockLayer {

	private Activity mActivity;
	private WindowManager mWindowManager;
	private View mLockView;
	private WindowManager.LayoutParams mLockViewLayoutParams;
	/** 锁屏视图是否已显示 */
	private boolean isLocked = false;

	public LockLayer(Activity activity) {
		mActivity = activity;
		mWindowManager = activity.getWindowManager();
		mLockViewLayoutParams = new WindowManager.LayoutParams();
		mLockViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mLockViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		mLockViewLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLockViewLayoutParams.format = PixelFormat.TRANSLUCENT;
		// SHOW_WHEN_LOCKED lets this window appear over the keyguard; LAYOUT_IN_SCREEN together
		// with FULLSCREEN lets it cover the status bar area.
		mLockViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
	}

	/**
	 * 设置锁屏视图
	 */
	public void setLockView(View lockView) {
		mLockView = lockView;
	}

	/**
	 * 显示锁屏视图
	 */
	public synchronized void lock() {
		if (mLockView != null && !isLocked) {
			// 所属Activity也要能显示在系统锁屏之上
			if (Build.VERSION.SDK_INT >= 27) {
				mActivity.setShowWhenLocked(true);
			} else {
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
			mWindowManager.addView(mLockView, mLockViewLayoutParams);
			isLocked = true;
		}
	}

	/**
	 * 移除锁屏视图
	 */
	public synchronized void unlock() {
		if (mLockView != null && isLocked) {
			mWindowManager.removeView(mLockView);
			isLocked = false;
		}
	}
}
