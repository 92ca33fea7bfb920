/*
 * Redraws a TextView's laid-out lines one at a time. Characters of every wrapped line are spread
 * evenly across the width, while lines that end a paragraph are drawn as they are.
 */
package com.cysabex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的文字：除段落最后一行外，每行字间距加宽到占满控件宽度
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context) {
		super(context);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		String text = getText().toString();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int lineCount = layout.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.substring(start, end);
			// A line ending in a newline, or the final line, ends a paragraph and stays
			// left-aligned; the newline is cut off so it is not drawn.
			boolean paragraphEnd = line.endsWith("\n") || i == lineCount - 1;
			if (line.endsWith("\n")) {
				line = line.substring(0, line.length() - 1);
			}
			float baseline = getPaddingTop() + layout.getLineBaseline(i);
			// A one-character line has no gap to widen, and this check also keeps the division
			// below from dividing by zero.
			if (paragraphEnd || line.length() < 2) {
				canvas.drawText(line, getPaddingLeft(), baseline, paint);
			} else {
				float lineWidth = StaticLayout.getDesiredWidth(line, paint);
				float gap = (viewWidth - lineWidth) / (line.length() - 1);
				float x = getPaddingLeft();
				for (int j = 0; j < line.length(); j++) {
					String c = String.valueOf(line.charAt(j));
					canvas.drawText(c, x, baseline, paint);
					x += paint.measureText(c) + gap;
				}
			}
		}
	}
}
