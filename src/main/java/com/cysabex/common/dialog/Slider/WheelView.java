/*
 * Draws adapter items as a column centred on currentItem and turns vertical drags into selection
 * changes. onTouchEvent adds the drag to scrollingOffset, and each time the offset passes half a
 * row the selection moves by one and one row height is taken back off. onDraw paints the rows
 * shifted by whatever offset is left. With no adapter or an empty one, selection, drawing and
 * touch all do nothing.
 */
package com.cysabex.common.dialog.Slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * @Description:滚轮选择控件：显示5项，中间一项为选中项；上下拖动切换，cyclic 时首尾相接
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素），由 WheelMain 按屏幕高度设置 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private boolean isCyclic;
	private int currentItem;
	/** 拖动中的偏移（像素），向下为正 */
	private float scrollingOffset;
	private float lastTouchY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Wraps any integer into 0..count-1, negatives included: with 10 items, -1 becomes 9
			// and 12 becomes 2.
			index = ((index % count) + count) % count;
		} else {
			// Non-cyclic wheels clamp instead, so an index past either end stops at the first or
			// last item.
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemHeight() {
		// Each row is twice the text size, e.g. 48 px for the default 24.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height asks for five rows plus padding; width takes whatever size the parent offers.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// 选中项的上下分隔线
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int count = adapter.getItemsCount();
		// One extra row beyond each edge (i from -3 to 3) is drawn so rows sliding in during a
		// drag are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting the mean of ascent and descent centres the glyphs on y instead of
			// putting the baseline there.
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				// Keeps parent views from taking over the vertical drag once it has started here.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollingOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				// every full item height dragged moves the selection by one item
				while (scrollingOffset > itemHeight / 2f && canMove(-1)) {
					scrollingOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (scrollingOffset < -itemHeight / 2f && canMove(1)) {
					scrollingOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				invalidate();
				break;
			default:
				// Up, cancel and any other action drop the leftover offset, so the wheel snaps
				// back with currentItem centred.
				scrollingOffset = 0;
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * At the ends of a non-cyclic wheel this stops the selection from moving while the offset
	 * keeps following the finger.
	 */
	private boolean canMove(int step) {
		int index = currentItem + step;
		return isCyclic || (index >= 0 && index < adapter.getItemsCount());
	}
}
