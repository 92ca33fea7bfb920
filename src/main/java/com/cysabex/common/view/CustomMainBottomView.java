/*
 * Builds one bottom tab item: the constructor inflates an icon-and-label layout into this
 * RelativeLayout and keeps both children. The two state methods then switch the item between a
 * highlighted look in the theme colour and a plain look with a hint-coloured label, and each also
 * swaps in the given icon.
 */
package com.cysabex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.standard.R;

public class CustomMainBottomView extends RelativeLayout {

	private ImageView custom_main_bottom_image;
	private TextView custom_main_bottom_text;

	public CustomMainBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mRootView = mInflater.inflate(R.layout.custom_main_bottom_layout,
				this);
		custom_main_bottom_image = (ImageView) mRootView
				.findViewById(R.id.custom_main_bottom_image);
		custom_main_bottom_text = (TextView) mRootView
				.findViewById(R.id.custom_main_bottom_text);
	}

	/**
	 * Highlighted state: the icon background and the label both take the theme colour, then the
	 * given drawable replaces the icon.
	 */
	public void setCustomMainBottomViewResource(int drawableId) {

		custom_main_bottom_image.setBackgroundColor(getResources().getColor(
				R.color.color_theme));
		custom_main_bottom_text.setTextColor(getResources().getColor(
				R.color.color_theme));
		custom_main_bottom_image.setImageResource(drawableId);

	}

	public void cancelBackground(int drawableId) {

		// Removing the background undoes the theme-colour fill that
		// setCustomMainBottomViewResource applies.
		custom_main_bottom_image.setBackground(null);
		custom_main_bottom_text.setTextColor(getResources().getColor(
				R.color.my_credit_hint));
		custom_main_bottom_image.setImageResource(drawableId);

	}

	public void setCustomText(String text) {
		custom_main_bottom_text.setText(text);
	}

}
