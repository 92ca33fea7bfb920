/*
 * Holds the image and title views of one collection row so they can be reused when the row is
 * recycled.
 */
package com.cysabex.relationship.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 类描述：用户收藏列表项的视图持有者
 */
class ViewHandler {	
	ImageView usercollectionImage;
	TextView usercollectionTitle;
	
}
