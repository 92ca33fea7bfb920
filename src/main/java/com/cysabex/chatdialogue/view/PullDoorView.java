/*
 * Lets the user pull the whole layout upward: onInterceptTouchEvent takes the gesture from child
 * views once an upward move passes the touch slop, onTouchEvent follows the finger with scrollTo,
 * and on release a Scroller animates the layout either out or back. computeScroll drives the
 * animation and, once the view is fully out, hides it and sends the unlock message a single time.
 * After opening, mCloseFlag makes the view swallow all touches.
 */
package com.cysabex.chatdialogue.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.cysabex.chatdialogue.activity.LockScreenActivity;

/**
 * @ClassName: PullDoorView.java
 * @Description: 上拉开门：向上拖动整块内容，松手时超过自身高度的1/3就整块滑出并发送
 *               LockScreenActivity.MSG_LOCK_SUCESS给setHandler设置的Handler，否则弹回原位。
 */
public class PullDoorView extends RelativeLayout {

	/** 接收解锁消息的Handler */
	private static Handler mainHandler;

	/** 滑出/弹回的时长(毫秒) */
	private static final int SCROLL_DURATION = 400;

	private Scroller mScroller;
	private int mTouchSlop;
	/** 按下时的Y坐标 */
	private int mDownY;
	/** 是否正在拖动 */
	private boolean isDragging = false;
	/** 是否已开门(滑出) */
	private boolean mCloseFlag = false;

	public PullDoorView(Context context) {
		super(context);
		init(context);
	}

	public PullDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullDoorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置接收解锁消息的Handler
	 */
	public static void setHandler(Handler handler) {
		mainHandler = handler;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 子控件(按钮)上的向上拖动也交给本视图处理
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = (int) ev.getY();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only upward movement counts; a downward or sideways drag stays with the child views.
			if (mDownY - (int) ev.getY() > mTouchSlop) {
				isDragging = true;
			}
			break;
		default:
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCloseFlag) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 只能向上拉
			int delY = mDownY - (int) event.getY();
			if (delY > 0) {
				scrollTo(0, delY);
			} else {
				scrollTo(0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			// The threshold is one third of the height; with height 900, releasing at 350 slides
			// out by 550 to 900, and releasing at 200 scrolls back by -200.
			if (getScrollY() > getHeight() / 3) {
				// 开门
				mCloseFlag = true;
				startScroll(getHeight() - getScrollY());
			} else {
				// 弹回
				startScroll(-getScrollY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void startScroll(int dy) {
		mScroller.startScroll(0, getScrollY(), 0, dy, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mCloseFlag && getScrollY() >= getHeight()) {
			setVisibility(GONE);
			if (mainHandler != null) {
				Message msg = new Message();
				msg.what = LockScreenActivity.MSG_LOCK_SUCESS;
				mainHandler.sendMessage(msg);
				mainHandler = null;
			}
		}
	}
}
