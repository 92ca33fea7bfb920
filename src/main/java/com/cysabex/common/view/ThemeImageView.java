/*
 * Switches an ImageView between a tinted and an untinted icon. The themed setter sets the image
 * plus an SRC_ATOP colour filter in the theme colour; the normal setter clears the filter before
 * setting the image.
 */
package com.cysabex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysabex.standard.R;

/**
 * 主题色图标：setThemeImageSource 显示染成主题色（color_theme）的图标，setNormalImageSource 显示原色图标
 */
public class ThemeImageView extends ImageView {

	public ThemeImageView(Context context) {
		super(context);
	}

	public ThemeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The icon's visible pixels are painted in the theme colour.
	 */
	public void setThemeImageSource(int resId) {
		setImageResource(resId);
		setColorFilter(getResources().getColor(R.color.color_theme));
	}

	public void setNormalImageSource(int resId) {
		clearColorFilter();
		setImageResource(resId);
	}
}
