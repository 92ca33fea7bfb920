/*
 * A ViewPager whose touch events go first to an extra listener, which can stop the pager from
 * handling them.
 */
package com.cysabex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MenuViewPager extends ViewPager {

	private View.OnTouchListener onTouchListener2;

	public MenuViewPager(Context context) {
		super(context);
	}

	public MenuViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (onTouchListener2 != null) {
			ret = onTouchListener2.onTouch(this, event);
		}
		if(!ret){
			return super.onTouchEvent(event);
		}
		// When the listener consumes the event, the pager does not scroll and reports the event as
		// unhandled, so a consumed ACTION_DOWN also ends delivery of that gesture.
		return false;
	}

	public void setOnTouchListener2(View.OnTouchListener onTouchListener2) {
		this.onTouchListener2 = onTouchListener2;
	}

}
