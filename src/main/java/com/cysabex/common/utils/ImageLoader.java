/*
 * Routes image display by kind. User heads go to UserHeadImageService with the key as user id;
 * other images go to DownloadFileUtil with the key as address and the bucket given at
 * construction.
 */
package com.cysabex.common.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载：用户头像（UserHeadImageService）或OSS上的图片（DownloadFileUtil，带缓存）
 */
public class ImageLoader {

	private Context mContext;
	private FileOssManager.OSSBucketType mBucketType;

	public ImageLoader(Context context, FileOssManager.OSSBucketType bucketType) {
		this.mContext = context;
		this.mBucketType = bucketType;
	}

	/**
	 * @param key    isHead 时为用户ID，否则为图片地址
	 * @param imageView 显示的控件
	 * @param isHead 是否为用户头像
	 */
	public void DisplayImages(String key, ImageView imageView, boolean isHead) {
		if (isHead) {
			UserHeadImageService.getInstance().getUserheadPortrait(mContext, key, imageView, 0);
		} else {
			DownloadFileUtil.getInstance(mContext).downloadImage(imageView, key, mBucketType);
		}
	}
}
