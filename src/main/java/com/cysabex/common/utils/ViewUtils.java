/*
 * Layout helpers for list, grid and text views. The main one measures every row of a ListView's
 * adapter and fixes the list's height so the list can sit inside a scrolling parent; the rest
 * forward to other helpers or set text and visibility.
 */
package com.cysabex.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 控件工具类
 */
public class ViewUtils {

	/**
	 * Same as CommonUtils.setGridViewItemImgLps: a square item image as wide as one grid column.
	 */
	public static void setGridViewItemImgLps(GridView gridView, View view) {
		CommonUtils.setGridViewItemImgLps(gridView, view);
	}

	/**
	 * Same as setListViewHeightBasedOnChildren.
	 */
	public static void setListViewHeight(ListView listView) {
		setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so a list inside a scrolling
	 * parent shows all rows. A list without an adapter is left as it is.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Before the list is laid out its width is 0, so rows are measured without a width limit,
		// and wrapped text may then come out shorter than on screen.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is created fresh with no convertView. getAdapter returns the adapter
			// ListView wraps around any header and footer views, so those are counted as rows too.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With 3 rows of 40px, a 1px divider and no padding, the height is 120 + 2 + 0 = 122.
		int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}

	public static void setTextViewText(TextView textView, String text) {
		textView.setText(text);
	}

	public static void setTextViewText(TextView textView, String text, int visibility) {
		textView.setText(text);
		textView.setVisibility(visibility);
	}
}
