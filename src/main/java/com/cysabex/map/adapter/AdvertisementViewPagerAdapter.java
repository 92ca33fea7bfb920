/*
 * Backs a ViewPager of advert images, where each page is a prebuilt ImageView from the given list
 * and the image data at the same index supplies the link opened on tap. instantiateItem adds the
 * view to the container and returns it as the page key. destroyItem removes it, and
 * isViewFromObject matches the two by identity. A tap passes the link to openLink, which opens it
 * in WebViewActivity.
 */
package com.cysabex.map.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysabex.common.activity.WebViewActivity;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.ActivityUtils;

import java.util.List;

/**
 * 周边商家的广告图页面。每页一张图，点击打开该广告的链接（advertLink）。
 * 没有广告数据时显示占位图，点击无动作。
 */
public class AdvertisementViewPagerAdapter extends PagerAdapter {

	private List<ImageView> mImageList;// 广告图页面
	private Context mContext;
	private List<ImageBean> mImages;// 广告数据，与页面一一对应

	public AdvertisementViewPagerAdapter(List<ImageView> imageList, Context context,
			List<ImageBean> images) {
		this.mImageList = imageList;
		this.mContext = context;
		this.mImages = images;
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = mImageList.get(position);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Pages past the end of the data list, or every page when the data list is null, get no
		// click listener, so tapping a placeholder does nothing.
		if (mImages != null && position < mImages.size()) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(mImages.get(position).getLinkUrl());
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void openLink(String url) {
		// Null or empty links open nothing.
		if (url == null || url.length() == 0) {
			return;
		}
		if (!url.contains("http")) {
			url = "http://" + url;
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		ActivityUtils.startActivity(mContext, WebViewActivity.class, bundle);
	}
}
