/*
 * Renders text as a black-on-white QR code bitmap: ZXing encodes the text into a bit matrix, and
 * each set module becomes a black pixel and each clear one a white pixel.
 */
package com.cysabex.common.others.scancode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * ClassName:ScanCodeEncoding
 * Description 生成二维码图片
 */
public final class ScanCodeEncoding {

	/**
	 * 生成二维码（黑色码点、白色底）
	 *
	 * @param content 二维码内容（UTF-8）
	 * @param size    图片边长（像素）
	 */
	public static Bitmap createQRCode(String content, int size) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Sets a one-module quiet zone around the code in place of the writer's wider default.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		// Sizes come from the matrix, which is larger than size when the code needs more modules
		// than size pixels.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
