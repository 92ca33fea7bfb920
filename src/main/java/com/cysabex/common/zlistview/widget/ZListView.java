/*
 * A ListView that hands pull-to-refresh and load-more to a ZListViewPull built in every
 * constructor, which adds the refresh header at once; the footer is added on the first setAdapter.
 * Touch events reach the helper before ListView scrolls, computeScroll drives the helper's
 * spring-back animation, and size changes are reported to an optional listener.
 */
package com.cysabex.common.zlistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的ListView (XListView style, see ZListViewPull). The refresh header is
 * the first header view, so item positions in click callbacks start at 1. Pull-to-refresh is on
 * and load-more is off until setPullLoadEnable(true).
 */
public class ZListView extends ListView {

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener extends ZListViewPull.OnPullListener {
	}

	/**
	 * 控件大小改变（如弹出软键盘）的回调
	 */
	public interface OnResizeRelativeListener {
		void OnResizeRelative(int w, int h, int oldw, int oldh);
	}

	private ZListViewPull mPull;
	private OnResizeRelativeListener mOnResizeRelativeListener;

	public ZListView(Context context) {
		super(context);
		init();
	}

	public ZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPull = new ZListViewPull(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adding the footer before super.setAdapter makes it part of the adapter ListView wraps;
		// later calls leave the footer alone.
		mPull.addFooterOnce();
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.setListener(listener);
	}

	public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
		mOnResizeRelativeListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	/**
	 * Each stop does nothing when its action is not running, so this can be called after either
	 * one has finished.
	 */
	public void stopRefreshAndstopLoadMore() {
		mPull.stopRefresh();
		mPull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		mPull.computeScroll();
		super.computeScroll();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The listener, if set, is told only after ListView has handled the new size.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnResizeRelativeListener != null) {
			mOnResizeRelativeListener.OnResizeRelative(w, h, oldw, oldh);
		}
	}
}
