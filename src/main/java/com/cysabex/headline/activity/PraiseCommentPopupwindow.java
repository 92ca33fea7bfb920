/*
 * Small popup with praise and comment icons, placed to the left of an anchor view. show records a
 * position supplied by the caller so the listener can read it back through getPosition. Choices
 * reach dynamicSetonItemClickListener as flag 0 for praise and 1 for comment, always through a
 * delayed runnable. Praise plays a grow-then-shrink animation that dismisses the popup when it
 * ends; comment dismisses at once. The listener must be set before any tap, since the runnables
 * call it without a null check.
 */
package com.cysabex.headline.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cysabex.common.utils.DisplayUtils;
import com.cysabex.standard.R;

public class PraiseCommentPopupwindow extends PopupWindow implements View.OnClickListener {
		private ImageView praiseIv,commentIv;
		private int position;
		private Context context;
		/**
		 * Reused buffer that getLocationOnScreen fills with the anchor's x and y.
		 */
		private int[] location = new int[2];
		private dynamicSetonItemClickListener mItemClickListener;
		
		public PraiseCommentPopupwindow(Context context){
			this.context = context;
			initView();
		}
		
		private void initView() {
			View view = View.inflate(context, R.layout.dynamic_common_pop_layout, null);
			praiseIv = (ImageView) view.findViewById(R.id.iv_dynamic_item_laud);
			commentIv = (ImageView) view.findViewById(R.id.iv_dynamic_discus);
			praiseIv.setOnClickListener(this);
			commentIv.setOnClickListener(this);
			initAttribute(view);
		}
		
		private void initAttribute(View view){
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setTouchable(true);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.headline_popup_anim_style);
			// An empty drawable background lets outside touches dismiss the popup.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setContentView(view);
			// Fixed 90 x 25 dp converted to pixels; show relies on this width for its x offset.
			this.setWidth(DisplayUtils.dp2px(context, 90));
			this.setHeight(DisplayUtils.dp2px(context, 25));
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_dynamic_item_laud) {
				setPraiseAnimation();
				// The 1000 ms delay outlasts the two 200 ms animations, so the listener fires
				// after the animation has already dismissed the popup.
				praiseIv.postDelayed(new Runnable() {
					@Override
					public void run() {
						mItemClickListener.setOnItemClickListener(0);
					}
				}, 1000);
			} else if (v.getId() == R.id.iv_dynamic_discus) {
				// Dismissed immediately; the listener runs 10 ms later on the icon's thread.
				commentIv.postDelayed(new Runnable() {
					@Override
					public void run() {
						mItemClickListener.setOnItemClickListener(1);
					}
				}, 10);
				dismiss();
			}
		}
		
		public interface dynamicSetonItemClickListener {
			public void setOnItemClickListener(int flag);
		}
		
		public void setOnItemClickListener(dynamicSetonItemClickListener mItemClickListener){
			this.mItemClickListener = mItemClickListener;
		}
		
	    public void setPraiseImage(int resId){
			praiseIv.setImageResource(resId);
		}
		
		public void show(View v,int mposition){
			position = mposition;
			v.getLocationOnScreen(location);
			// x is the anchor's left edge minus the popup width, so the popup ends where the
			// anchor starts, top-aligned with it. Example: anchor at x 500 with the 90 dp width at
			// density 2 (180 px) puts the popup at x 320.
			showAtLocation(v, Gravity.NO_GRAVITY, location[0]-getWidth(), location[1]);
		}
		
		public int getPosition(){
			return position;
		}
		
		private void setPraiseAnimation(){
			// 设置动画效果 先放大后缩小
			ScaleAnimation scaleAnimationEnd = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimationEnd.setDuration(200);
			ScaleAnimation scaleAnimationStart = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimationStart.setDuration(200);
			
			scaleAnimationEnd.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					dismiss();
				}
			});
			
			scaleAnimationStart.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Starting the shrink only when the grow ends chains the two steps, 400 ms in
					// total.
					praiseIv.startAnimation(scaleAnimationEnd);
				}
			});
			praiseIv.startAnimation(scaleAnimationStart);
			
		}

}
