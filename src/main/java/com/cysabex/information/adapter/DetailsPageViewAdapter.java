/*
 * Pairs the page views with a parallel list of titles, index for index. getPageTitle and
 * onPageSelected both read titles.get(position), so titles needs at least as many entries as there
 * are views. The selected title reaches the PageTitle receiver only after this adapter is
 * registered as the ViewPager's page-change listener and a receiver is set; scroll callbacks are
 * ignored.
 */
package com.cysabex.information.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.cysabex.common.adapter.IndustryViewPagerAdapter;

import java.util.List;

/**
 * Pages of the news details screen (article and comments). It also follows the page changes and
 * hands the title of the selected page to the PageTitle receiver.
 */
public class DetailsPageViewAdapter extends IndustryViewPagerAdapter implements ViewPager.OnPageChangeListener {

	private List<String> titles;// 页面标题，与页面一一对应
	private PageTitle pageTitle;

	public DetailsPageViewAdapter(List<View> views, List<String> titles) {
		super(views);
		this.titles = titles;
	}

	public void setPageTitle(PageTitle pageTitle) {
		this.pageTitle = pageTitle;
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
		// Without a receiver, page changes are dropped; a receiver set later first gets a title at
		// the next page selection.
		if (pageTitle != null) {
			pageTitle.setPageTitle(titles.get(position));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
