/*
 * Adds no behaviour of its own: the three constructors pass context, attributes and default style
 * straight to the matching MyGridView constructors, so layouts can use this name.
 */
package com.cysabex.common.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.cysabex.common.view.MyGridView;

/**
 * 高度包含全部内容的GridView（不滚动），即 view.MyGridView
 */
public class WrapHeightGridView extends MyGridView {

	public WrapHeightGridView(Context context) {
		super(context);
	}

	public WrapHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
