/*
 * A FrameLayout whose two constructors only pass the context and XML attributes on to FrameLayout;
 * it adds no layout, touch or swipe handling of its own.
 */
package com.cysabex.common.zlistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 列表项的滑动布局（滑出底层操作按钮）。The tree only keeps a reference to it
 * (DisplayItemViewBean.swipeItem); no swipe is started or listened to anywhere.
 */
public class ZSwipeItem extends FrameLayout {

	public ZSwipeItem(Context context) {
		super(context);
	}

	public ZSwipeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
