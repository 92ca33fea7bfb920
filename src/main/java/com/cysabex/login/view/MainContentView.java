/*
 * Decides whether this layout takes a touch gesture from its children: unless an attached
 * TouchConsumer claims the touch, it records where a press starts and intercepts once the finger
 * has moved far enough sideways.
 */
package com.cysabex.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class MainContentView extends LinearLayout {
	private float downX;
	private boolean isScoll;
	private TouchConsumer touchConsumer=null;
	public float getDownX() {
		return downX;
	}

	public MainContentView(Context context) {
		this(context, null);
	}

	public MainContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setTouchConsumer(TouchConsumer consumer){
		this.touchConsumer=consumer;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptFlag=true;
		if(touchConsumer!=null){
			// A consumer returning true switches interception off for this event, so children keep
			// the whole gesture.
			interceptFlag=!touchConsumer.consumeTouch();
		}
		if(interceptFlag){
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				isScoll = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The threshold is five touch slops, so with an 8 px slop the finger must travel
				// 40 px horizontally, either way, before the gesture is taken.
				if (Math.abs(downX - ev.getRawX()) >= ViewConfiguration.get(
						getContext()).getScaledTouchSlop() * 5) {
					isScoll = true;
				} else {
					isScoll = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				isScoll = false;
				break;
			}
			return isScoll;
		}else{
			return false;
		}
		
	}
}
