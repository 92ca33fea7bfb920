/*
 * Static string helpers: null-tolerant emptiness and equality checks, regex checks for mobile
 * numbers, removal of punctuation, pixel width, half-up rounding, and turning user names inside a
 * TextView's text into clickable links. The only shared state is the two precompiled patterns.
 */
package com.cysabex.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.standard.R;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** 特殊字符（账号、邮箱用到的 @ . _ - 保留） */
	private static final Pattern SPECIAL_CHARS = Pattern
			.compile("[`~!#$%^&*()+=|{}':;,\\[\\]<>/?\"\\\\！￥…（）—【】‘’；：“”。，、？\\s]");

	/**
	 * Exactly 11 digits: a 1, then 3 to 9, then nine more. "13812345678" matches; "12812345678"
	 * and numbers with spaces or a +86 prefix do not.
	 */
	private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null, empty or only whitespace
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String nullStrToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 资源文字为空时的默认值
	 */
	public static String getDefaultValue() {
		return "";
	}

	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}

	/**
	 * 长度至少为 length（如密码至少6位）
	 */
	public static boolean isLeastLength(String str, int length) {
		return str != null && str.length() >= length;
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE_NO.matcher(mobiles).matches();
	}

	/**
	 * 过滤特殊字符，例如 "ab c!d" 得到 "abcd"
	 */
	public static String StringFilter(String str) {
		if (str == null) {
			return null;
		}
		// Whitespace is part of the pattern, so inner spaces vanish too; the trim only removes
		// leftover leading or trailing control characters.
		return SPECIAL_CHARS.matcher(str).replaceAll("").trim();
	}

	/**
	 * 文字按给定字号绘制时的宽度（像素）
	 */
	public static float getStringWidth(String text, float textSize) {
		// A fresh default Paint is used, so the width ignores any TextView's typeface, and
		// textSize is in pixels.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	/**
	 * 四舍五入保留 scale 位小数，例如 (1.4222, 2) 得到 "1.42"
	 */
	public static String myRound(double value, int scale) {
		// Going through Double.toString rounds the decimal text, not the binary value, so (2.675,
		// 2) gives "2.68". NaN or infinity makes the BigDecimal constructor throw
		// NumberFormatException.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * Makes each name of the map (userId → name) that occurs in the names part of fullText
	 * clickable: a click opens that user's DynamicActivity. Names are looked up in order, each
	 * after the previous one, so a name listed twice gets two links.
	 */
	public static CharSequence matchingUserName(final Context context, String names, TextView textView,
			String fullText, LinkedHashMap<String, String> userMap) {
		SpannableString spannable = new SpannableString(fullText);
		int from = 0;
		for (Map.Entry<String, String> entry : userMap.entrySet()) {
			final String userId = entry.getKey();
			final String userName = entry.getValue();
			if (isEmpty(userName)) {
				continue;
			}
			// Offsets found in names are applied unchanged to fullText, so names must sit at the
			// very start of fullText. With names "Ann,Bob" and the map {7: Ann, 9: Bob}, the spans
			// cover [0,3) and [4,7).
			int start = names.indexOf(userName, from);
			// A name that is not found ends the loop, so later entries in the map get no link even
			// if they occur in the text.
			if (start < 0) {
				break;
			}
			int end = start + userName.length();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Bundle bundle = new Bundle();
					bundle.putString("userId", userId);
					bundle.putString("userName", userName);
					ActivityUtils.startActivity(context, DynamicActivity.class, bundle);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(context.getResources().getColor(R.color.headline_font_theme_color));
					ds.setUnderlineText(false);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			from = end;
		}
		// ClickableSpans receive clicks only when the TextView has a LinkMovementMethod; the
		// caller must still set the returned text on textView.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		return spannable;
	}
}
