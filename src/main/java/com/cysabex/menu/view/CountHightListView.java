/*
 * Subclass of MyListView that adds no behaviour of its own: the three constructors pass their
 * arguments straight up, so all measuring comes from MyListView.
 */
package com.cysabex.menu.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cysabex.common.view.MyListView;

/**
 * 按全部条目计算高度的ListView，放在可滚动的布局中时显示所有条目，自身不滚动
 */
public class CountHightListView extends MyListView {

	public CountHightListView(Context context) {
		super(context);
	}

	public CountHightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountHightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
