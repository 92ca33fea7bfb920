/*
 * Uses the given View objects themselves as pages: instantiateItem adds a view to the pager and
 * returns it as its key, isViewFromObject compares by identity, and destroyItem removes the view
 * again, which is required because a view can have only one parent. A null list gives zero pages.
 */
package com.cysabex.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个View的ViewPager适配器
 */
public class IndustryViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public IndustryViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Pages are rebuilt on notifyDataSetChanged, as the callers replace the list's views.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
