/*
 * Records each touch-down position and time. After the children are drawn, it paints a growing
 * translucent circle over them for 300 ms, asking for a new frame each time until the time is up.
 */
package com.cysabex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击时从按下位置扩散出一个水波纹的布局
 */
public class RippleView extends RelativeLayout {

	private static final int DURATION = 300;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownX;
	private float mDownY;
	/** 水波纹开始的时间，-1 表示没有水波纹 */
	private long mStartTime = -1;

	public RippleView(Context context) {
		super(context);
		mPaint.setColor(0x33000000);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x33000000);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
			mStartTime = SystemClock.uptimeMillis();
			invalidate();
		}
		// The event is still passed on, so children get their touches and clicks.
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStartTime < 0) {
			return;
		}
		long elapsed = SystemClock.uptimeMillis() - mStartTime;
		if (elapsed >= DURATION) {
			mStartTime = -1;
			return;
		}
		// The radius grows to reach the farthest corner: a touch at (50, 20) in a 200x100 view
		// gives hypot(150, 80) = 170, so after 150 ms the radius is 85.
		float maxRadius = (float) Math.hypot(Math.max(mDownX, getWidth() - mDownX),
				Math.max(mDownY, getHeight() - mDownY));
		canvas.drawCircle(mDownX, mDownY, maxRadius * elapsed / DURATION, mPaint);
		// Requesting another frame keeps the animation running; the elapsed check above ends it.
		postInvalidate();
	}
}
