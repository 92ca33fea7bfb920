package com.cysabex.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部条目计算高度的ListView，放在可滚动的布局中时显示所有条目，自身不滚动
 */
public class CountHightListView extends ListView {

	public CountHightListView(Context context) {
		super(context);
	}

	public CountHightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountHightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
