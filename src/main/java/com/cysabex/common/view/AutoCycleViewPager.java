/*
 * A ViewPager with no behaviour of its own; both constructors pass their arguments straight to
 * ViewPager.
 */
package com.cysabex.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图ViewPager，翻页由 map.shop.MapTimer 定时驱动
 */
public class AutoCycleViewPager extends ViewPager {

	public AutoCycleViewPager(Context context) {
		super(context);
	}

	public AutoCycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
