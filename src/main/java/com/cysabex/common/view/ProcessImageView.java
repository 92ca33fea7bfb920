/*
 * Draws the image, then, while progress is below 100, draws a translucent band over the unfinished
 * share of the height and the percentage centred in white on top.
 */
package com.cysabex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示上传/下载进度的图片：进度未满100时，未完成部分盖一层半透明遮罩，中间显示百分比
 */
public class ProcessImageView extends ImageView {

	private Paint mPaint;
	/** 100 = nothing is drawn over the image (also before any progress is set) */
	private int mProgress = 100;
	private boolean mShowPercentOnly;

	public ProcessImageView(Context context) {
		super(context);
		init();
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 16sp converted to pixels through scaledDensity, so the label follows the user's font
		// size setting.
		mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param progress 0 to 100
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		// postInvalidate lets progress updates come from a worker thread. setShowPercentOnly does
		// not redraw; its change shows at the next draw.
		postInvalidate();
	}

	/**
	 * true: only the percentage is drawn, without the mask
	 */
	public void setShowPercentOnly(boolean showPercentOnly) {
		mShowPercentOnly = showPercentOnly;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProgress >= 100) {
			return;
		}
		if (!mShowPercentOnly) {
			// 未完成的部分（从上往下）
			mPaint.setColor(Color.parseColor("#70000000"));
			// The band runs from the top down: at progress 30 on a 200px-high view it covers
			// 140px.
			canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - mProgress) / 100f, mPaint);
		}
		mPaint.setColor(Color.WHITE);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Subtracting half of ascent plus descent places the text's vertical centre, not its
		// baseline, on the view's centre.
		canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mPaint);
	}
}
