/*
 * A MyListView subclass whose three constructors only forward their arguments to MyListView, so
 * any sizing or scrolling behaviour comes from that class.
 */
package com.cysabex.headline.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cysabex.common.view.MyListView;

/**
 * 不滚动的ListView，嵌在可滚动的列表项中时按全部条目的高度显示
 */
public class NoScrollListview extends MyListView {

	public NoScrollListview(Context context) {
		super(context);
	}

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
