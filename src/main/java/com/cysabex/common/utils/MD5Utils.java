/*
 * Hashes text or an image with MD5 and renders the 16 digest bytes as 32 lowercase hex characters
 * through toHex.
 */
package com.cysabex.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类：结果为32位小写十六进制
 */
public class MD5Utils {

	/**
	 * 字符串（UTF-8）的MD5，例如密码
	 */
	public static String stringToMD5(String string) {
		try {
			// Any failure, including a null string, is caught and gives null.
			return toHex(MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图片的MD5，按PNG编码后的字节计算，用于比较两张图片是否相同
	 */
	public static String getBitmapMD5(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PNG bytes are hashed, so bitmaps with the same encoded pixels compare equal whatever
		// their object identity.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(out.toByteArray()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift drops sign extension, so byte -1 (0xFF) becomes f then f.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
