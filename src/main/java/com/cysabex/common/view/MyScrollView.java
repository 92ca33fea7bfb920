/*
 * A plain ScrollView: the three constructors only pass their arguments on, and scrolling,
 * measuring and touch handling are ScrollView's own.
 */
package com.cysabex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 页面主滚动布局，内含全高的 MyListView
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
