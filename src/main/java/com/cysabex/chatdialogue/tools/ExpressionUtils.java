/*
 * Prepares chat text for display by scanning it for [/N] emoticon tokens and laying a scaled
 * drawable over each valid one; the characters themselves are unchanged, so copying the text still
 * yields the tokens. getExpressionString finds and scales the images, and getExpressionResId maps
 * a number to a drawable through reflection on R.drawable.
 */
package com.cysabex.chatdialogue.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import com.cysabex.standard.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Name            : 表情解析
 * @Explain         : 把消息文本中的表情标识"[/N]"(ExpressionPagerView插入的形式)换成表情图片fN(N≥100时为fN1)。
 */
public class ExpressionUtils {

	/** 表情标识 [/N] */
	private static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\[/(\\d+)\\]");

	/** 表情最大数量，与ExpressionPagerView一致 */
	private static final int EXPRESSION_MAX_COUNT = 104;

	/**
	 * 取得带表情图片的文本
	 * @param context
	 * @param str 消息文本
	 * @return 表情标识处为ImageSpan的文本，找不到图片的标识保持原样
	 */
	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 与ExpressionPagerView插入编辑框时的宽度相同
		float width = 22 * dm.density * dm.density;
		Matcher matcher = EXPRESSION_PATTERN.matcher(str);
		while (matcher.find()) {
			int index;
			try {
				// A digit string too long for an int makes parseInt fail, and that token is left
				// as plain text.
				index = Integer.parseInt(matcher.group(1));
			} catch (NumberFormatException e) {
				continue;
			}
			if (index >= EXPRESSION_MAX_COUNT) {
				continue;
			}
			int resId = getExpressionResId(index);
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap == null) {
				continue;
			}
			// Scales to the target width and keeps the aspect ratio; for example, density 2 gives
			// width 88, so a 44-pixel bitmap is doubled.
			float resize = width / bitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(resize, resize);
			Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			spannableString.setSpan(new ImageSpan(context, scaled), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * 取得表情图片的资源ID(drawable fN，N≥100时为fN1，与ExpressionPagerView一致)，没有时为0
	 */
	private static int getExpressionResId(int index) {
		try {
			// Looked up by field name, so 7 gives f7 and 103 gives f1031; a missing field lands in
			// the catch and yields 0.
			Field field = R.drawable.class.getDeclaredField(index < 100 ? "f" + index : "f" + index + "1");
			return field.getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
