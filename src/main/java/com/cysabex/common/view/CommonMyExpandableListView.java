/*
 * An ExpandableListView that hands pull-to-refresh and load-more to a ZListViewPull created in
 * every constructor, which adds its header at once. The footer is added when the adapter is set.
 * Each touch event goes to the helper before the list scrolls, and computeScroll lets the helper
 * animate the header or footer back.
 */
package com.cysabex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cysabex.common.zlistview.widget.ZListViewPull;

/**
 * 下拉刷新、上拉加载更多的ExpandableListView, same behaviour as ZListView (see ZListViewPull).
 */
public class CommonMyExpandableListView extends ExpandableListView {

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener extends ZListViewPull.OnPullListener {
	}

	private ZListViewPull mPull;

	public CommonMyExpandableListView(Context context) {
		super(context);
		init();
	}

	public CommonMyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonMyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPull = new ZListViewPull(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The footer has to be in place before the adapter is set; addFooterOnce keeps a second
		// setAdapter from adding it again.
		mPull.addFooterOnce();
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.setListener(listener);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	/**
	 * Same as setPullLoadEnable.
	 */
	public void setPullUpEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper sees the event first so it can resize the header or footer; the return value
		// is still the list's own.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		mPull.computeScroll();
		super.computeScroll();
	}
}
