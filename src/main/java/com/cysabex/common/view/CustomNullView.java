/*
 * Inflates an empty-state layout with an image, a description line and a guide line into this
 * RelativeLayout, and exposes a setter for each part. Both guide setters make the guide text
 * visible before changing it, so setting only its colour also reveals it. The other setters change
 * content or colour without touching visibility.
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

public class CustomNullView extends RelativeLayout
{
	private ImageView image;
	private TextView descriptionText;
	private TextView guideText;
	private RelativeLayout custom_null_view_layout;
	
	public CustomNullView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mRootView = mInflater.inflate(R.layout.custom_null_layout, this);
		custom_null_view_layout=(RelativeLayout) mRootView.findViewById(R.id.custom_null_view_layout);
		image = (ImageView) mRootView.findViewById(R.id.custom_null_view_image);
		descriptionText = (TextView) mRootView
				.findViewById(R.id.custom_null_view_text);
		guideText = (TextView) mRootView
				.findViewById(R.id.custom_null_view_guide_text);
	}

	public void setImageResource(int imageId)
	{
		image.setImageResource(imageId);
	}

	public void setText(String text)
	{
		descriptionText.setText(text);
	}
	
	public void setGuideText(String text)
	{
		guideText.setVisibility(View.VISIBLE);
		guideText.setText(text);
	}
	public void setTextColor(int color)
	{
		descriptionText.setTextColor(color);
	}
	
	public void setGuideTextColor(int color)
	{
		guideText.setVisibility(View.VISIBLE);
		guideText.setTextColor(color);
	}
	
	/**
	 * This colours the inflated inner layout found by id, not this view itself, so the outer
	 * container keeps its own background.
	 */
	public void setBackColor(int color)
	{
		custom_null_view_layout.setBackgroundColor(color);
	}
	

}
