/*
 * Wraps ViewPager's intercept step so an IllegalArgumentException thrown there is printed and
 * treated as no interception. Returning false leaves the event with the child view, so a gesture
 * that fails inside the pager still reaches the page.
 */
package com.cysabex.common.others.imageselector;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager：缩放手势中ViewPager偶发的 IllegalArgumentException（pointerIndex out of range）被忽略
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
