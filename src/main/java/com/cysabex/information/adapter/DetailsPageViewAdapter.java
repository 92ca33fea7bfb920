package com.cysabex.information.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the news details screen (article and comments). It also follows the page changes and
 * hands the title of the selected page to the PageTitle receiver.
 */
public class DetailsPageViewAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private List<View> views;// 页面
	private List<String> titles;// 页面标题，与页面一一对应
	private PageTitle pageTitle;

	public DetailsPageViewAdapter(List<View> views, List<String> titles) {
		this.views = views;
		this.titles = titles;
	}

	public void setPageTitle(PageTitle pageTitle) {
		this.pageTitle = pageTitle;
	}

	@Override
	public int getCount() {
		return views.size();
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

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (pageTitle != null) {
			pageTitle.setPageTitle(titles.get(position));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
