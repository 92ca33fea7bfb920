/*
 * Lazily created single instance that holds a carousel pager and a java.util.Timer. start
 * schedules a task at once and then every 3000 ms on the timer's own thread, and stop cancels that
 * timer.
 */
package com.cysabex.map.shop;

import com.cysabex.common.view.AutoCycleViewPager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:地图上方轮播定时
 */
public class MapTimer {

	private static final boolean D = true;
	private static final String TAG = MapTimer.class.getName();
	private AutoCycleViewPager mViewpager;
	public static MapTimer mInstance;
	private Timer mTimer;

	public static MapTimer getInstance() {
		if (mInstance == null) {
			mInstance = new MapTimer();
		}
		return mInstance;
	}

	public void init(AutoCycleViewPager viewpager) {
		this.mViewpager = viewpager;
	}

	public void start() {

		// Each start makes a new Timer, and stop cancels only the latest one.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
			}
		}, 0, 3000);

	}

	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

}
