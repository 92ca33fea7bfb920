/*
 * Gives subclass screens a left side menu. onCreate sizes the menu to the screen width minus
 * contentWidth, hides it with a negative left margin, inflates the subclass layout into the
 * content view and adds a MenuFragment to the menu. Touches on the content reach onTouch, which
 * drags the margin and on release calls isOpen to animate both views open or closed; the margin is
 * fixed only when the menu animation ends.
 */
package com.cysabex.menu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.cysabex.login.view.MainContentView;
import com.cysabex.login.view.TouchConsumer;
import com.cysabex.standard.R;

public abstract class SideslipActivity extends Activity implements OnTouchListener {
	private int screen;
	private MainContentView content;
	private LinearLayout menu;
	private int leftValue;
	/**
	 * Pixels of content left showing when the menu is open; the menu takes the rest of the screen
	 * width, and scrollToContent adds this to the swipe distance.
	 */
	private int contentWidth = 200;
	private int rightValue = 0;

	private float xDown, xUp, xMove;
	private LayoutParams menuParams;
	private boolean isMenuVisibility;
	/**
	 * After every isOpen call this is the opposite of isMenuVisibility, so openMenu's
	 * isOpen(isChecked) toggles the menu; it starts true, so the first openMenu opens it.
	 */
	private boolean isChecked = true;
	
	private MenuFragment menuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sideslip_menu_test_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		initDatas();
		setListeners();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setListeners() {
		content.setOnTouchListener(this);
	}

	private void initDatas() {
		menu = (LinearLayout) findViewById(R.id.menu);
		content = (MainContentView) findViewById(R.id.content);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screen = outMetrics.widthPixels;

		menuParams = (LayoutParams) menu.getLayoutParams();
		// Example: a 1080 px wide screen gives a menu 880 px wide and leftValue -880, so the
		// margin runs from -880 (hidden) to rightValue 0 (fully shown).
		menuParams.width = screen - contentWidth;
		leftValue = -menuParams.width;
		menuParams.leftMargin = leftValue;
		content.getLayoutParams().width = screen;
		
		initContentViews();
		
		initMenuViews();
	}

	private void initMenuViews() {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

		if (menuFragment != null) {
			fragmentTransaction.show(menuFragment);
		} else {
			menuFragment = new MenuFragment();
			
			fragmentTransaction.add(R.id.menu, menuFragment);
		}

		fragmentTransaction.commit();
	}
	
	private void initContentViews() {
		LayoutInflater in = LayoutInflater.from(this);
		// The layout id comes from the subclass, and initView runs only after that layout is
		// inflated into content, so subclasses can look up its views there.
		View view = in.inflate(setContentView(), null);
		content.addView(view);

		initView();
	}

	protected abstract int setContentView();

	protected abstract void initView();

	protected abstract void selectTabFunction(int selectTab, Bundle bundle);

	/** 用来判断是否可以拖动界面. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every event: a horizontal drag moves the menu margin live, and
		// the release decides the final state.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			xDown = content.getDownX();
			xMove = event.getRawX();
			int moveValue = (int) (xMove - xDown);

			// While open the drag starts from margin 0, while closed from leftValue; e.g. closed
			// with a 300 px right drag gives -880 + 300 = -580, then the result is clamped to
			// leftValue..rightValue.
			if (isMenuVisibility) {
				menuParams.leftMargin = moveValue;
			} else {
				menuParams.leftMargin = leftValue + moveValue;
			}

			if (menuParams.leftMargin < leftValue) {
				menuParams.leftMargin = leftValue;
			} else if (menuParams.leftMargin > rightValue) {
				menuParams.leftMargin = rightValue;
			}

			menu.setLayoutParams(menuParams);
			break;
		case MotionEvent.ACTION_UP:
			xUp = event.getRawX();
			// A right swipe from closed opens past half the menu width (440 px in the example),
			// else snaps back; a left swipe from open closes when its distance plus 200 exceeds
			// 440, i.e. past 240 px.
			if (isShowMenu()) {
				if (scrollToMenu()) {
					isOpen(true);
				} else {
					isOpen(false);
				}
			} else if (isShowContent()) {
				if (scrollToContent()) {
					isOpen(false);
				} else {
					isOpen(true);
				}
			} else {
				// Other releases, such as a right swipe while open or no horizontal movement, go
				// to the view's own handler so taps still reach it.
				v.onTouchEvent(event);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean isShowMenu() {
		return xUp - xDown > 0 && !isMenuVisibility;
	}

	private boolean isShowContent() {
		return xUp - xDown < 0 && isMenuVisibility;
	}

	private boolean scrollToMenu() {
		return xUp - xDown > menuParams.width / 2;
	}

	private boolean scrollToContent() {
		return xDown - xUp + contentWidth > menuParams.width / 2;
	}

	public void openMenu(int selectTab) {
		menuFragment.selectViewPagerTab(selectTab);
		isOpen(isChecked);
	}

	public boolean getMenuVisibility() {
		return isMenuVisibility;
	}

	private void isOpen(boolean isOpen) {
		TranslateAnimation translateAnimation = null;
		
		if (isOpen) {
			isMenuVisibility = true;
			isChecked = false;
			// Both views move by the gap from the current margin to the target, e.g. 0 - (-580) =
			// 580 px; the margin itself only changes when the animation ends.
			translateAnimation = new TranslateAnimation(0, rightValue - menuParams.leftMargin, 0, 0);
			translateAnimation.setInterpolator(new DecelerateInterpolator());
			translateAnimation.setDuration(200);
			menu.startAnimation(translateAnimation);

			TranslateAnimation contentTranslateAnimation = new TranslateAnimation(0, rightValue - menuParams.leftMargin, 0, 0);
			contentTranslateAnimation.setInterpolator(new DecelerateInterpolator());
			contentTranslateAnimation.setDuration(200);
			content.startAnimation(contentTranslateAnimation);
		} else {
			isMenuVisibility = false;
			isChecked = true;
			translateAnimation = new TranslateAnimation(0, leftValue - menuParams.leftMargin, 0, 0);
			translateAnimation.setDuration(200);
			menu.startAnimation(translateAnimation);

			TranslateAnimation contentTranslateAnimation = new TranslateAnimation(0, leftValue - menuParams.leftMargin, 0, 0);
			contentTranslateAnimation.setDuration(200);
			content.startAnimation(contentTranslateAnimation);
		}

		// Only the menu animation gets the listener; its end sets the real margin and clears both
		// animations, so the views settle at the position the new margin lays out.
		translateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isOpen) {
					menuParams.leftMargin = rightValue;
					menu.setLayoutParams(menuParams);
				} else {
					menuParams.leftMargin = leftValue;
					menu.setLayoutParams(menuParams);
				}
				
				menu.clearAnimation();
				content.clearAnimation();				
			}
		});
	}

	protected void setContentTouchConsumer(TouchConsumer touchConsumer) {
		content.setTouchConsumer(touchConsumer);
	}
	
}
