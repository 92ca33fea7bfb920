/*
 * Groups the views of one list row in public fields so that code can reach them through a single
 * object. The row can hold a swipe container, text views, images, a check box, a rating bar and
 * several layouts. Every field starts null until the caller assigns it.
 */
package com.cysabex.relationship.bean;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cysabex.common.view.ThemeImageView;
import com.cysabex.common.zlistview.widget.ZSwipeItem;

public class DisplayItemViewBean {

	public ZSwipeItem	swipeItem;

	public TextView		titleTv;

	public TextView		timeTv;

	public TextView		contentTv;

	public ImageView	headIv;

	public TextView		hintTitleTv;
	
	public TextView		userTitleTv;
	
	public TextView		userRemarkTv;

	public View		divisionLine;
	
	public LinearLayout mStarLayout;
	public LinearLayout mRouteLayout;
	public LinearLayout mCenterLayout;
	public LinearLayout mDialogLayout;
	public LinearLayout mCallLayout;
	public LinearLayout sideItemLayout;

	public CheckBox mCheckBox;
	
	public ImageView	portraiIv;
	
	public ImageView isApplyFriendIv;
	
	public TextView	applyTypeTv;
	
	public RatingBar mRatingBar;
	
	/** 勾选图片   */
	public ThemeImageView checkedImage;

}
