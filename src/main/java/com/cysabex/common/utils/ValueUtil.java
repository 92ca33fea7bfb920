/*
 * Lenient conversions from text to numbers that fall back to 0, plus two-decimal formatting and
 * checks for emails, mobile numbers, passwords and empty JSON text. The blank and mobile checks
 * reuse StringUtils.
 */
package com.cysabex.common.utils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 数值转换与校验工具类
 */
public class ValueUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * null, "" or text that is not a whole number gives 0
	 */
	public static int getIntValue(String value) {
		if (StringUtils.isBlank(value)) {
			return 0;
		}
		try {
			// Surrounding spaces are allowed, but "1.5" or an out-of-range value such as
			// "3000000000" throws and returns 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * true → 1, false → 0
	 */
	public static int getIntValue(boolean value) {
		return value ? 1 : 0;
	}

	public static long getLongValue(String value) {
		if (StringUtils.isBlank(value)) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 最多保留两位小数，例如 12.345 得到 "12.35"，1.0 得到 "1"
	 */
	public static String getDoubleValue(double value) {
		// DecimalFormat rounds half-even on the double's binary value and uses the default
		// locale's separator, so 0.125 gives "0.12" and 2.5 gives "2.5".
		return new DecimalFormat("0.##").format(value);
	}

	/**
	 * True when the text holds a value: not null, "", "null", "[]" or "{}". Used on the text form
	 * of a JSON array or object.
	 */
	public static boolean isListVlaue(String value) {
		if (StringUtils.isBlank(value)) {
			return false;
		}
		String text = value.trim();
		// Only exact matches after trimming count as empty, so "[ ]" with an inner space is
		// treated as a value.
		return !"null".equals(text) && !"[]".equals(text) && !"{}".equals(text);
	}

	/**
	 * not null and not only whitespace
	 */
	public static boolean isStringVlaue(String value) {
		return !StringUtils.isBlank(value);
	}

	/**
	 * 列表转为逗号分隔的字符串，例如 [1, 2, 3] 得到 "1,2,3"
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				// A null element is appended as the text "null"; a null or empty list gives "".
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	public static boolean isEmail(String email) {
		// The address is trimmed before matching, and the domain must end in a dot followed by at
		// least two letters.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean isMobileNo(String mobile) {
		return StringUtils.isMobileNO(mobile);
	}

	/**
	 * 密码至少6位
	 */
	public static boolean isPassword(String password) {
		return StringUtils.isLeastLength(password, 6);
	}
}
