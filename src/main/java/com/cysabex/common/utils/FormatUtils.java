/*
 * Builds file names from a millisecond timestamp and a random number from 1000 to 9999, which
 * always has four digits.
 */
package com.cysabex.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 格式工具类
 */
public class FormatUtils {

	/**
	 * 由当前时间和随机数字组成的唯一文件名，例如 "20240105143012345_4821"
	 */
	public static String getCharacterAndNumber() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return time + "_" + (1000 + new Random().nextInt(9000));
	}
}
