package com.cysabex.relationship.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * @Name            : 未读数角标
 * @Explain         : 红底白字的圆角标，放在目标布局(FrameLayout)的右上角，显示未读消息数。
 */
public class BadgeView extends TextView {

	/** 超过此数显示"99+" */
	private static final int MAX_SHOW_COUNT = 99;

	public BadgeView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
		int padding = (int) (4 * density);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(9 * density);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	/**
	 * 在目标布局的右上角加上一个角标
	 * @param context
	 * @param target 放角标的布局(FrameLayout)
	 * @return 角标，初始不显示
	 */
	public static BadgeView getDefaultBadgeView(Context context, View target) {
		BadgeView badgeView = new BadgeView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		((ViewGroup) target).addView(badgeView, params);
		return badgeView;
	}

	/**
	 * 显示数量，0及以下时隐藏
	 * @param count 未读数
	 */
	public void setDefaultShow(int count) {
		if (count > 0) {
			setText(count > MAX_SHOW_COUNT ? MAX_SHOW_COUNT + "+" : String.valueOf(count));
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}
}
