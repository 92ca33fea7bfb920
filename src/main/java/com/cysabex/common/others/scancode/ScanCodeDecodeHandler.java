/*
 * Runs on the decode thread's looper. A DECODE message carries one preview frame, which
 * ScanCodeCameraManager.get().buildLuminanceSource crops and turns upright. A reader set up once
 * from the given hints decodes it, and the answer goes to the scan screen's handler as
 * DECODE_SUCCEEDED or DECODE_FAILED. QUIT stops the looper, and decodeBitmap is a separate one-off
 * path for still images.
 */
package com.cysabex.common.others.scancode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * ClassName:ScanCodeDecodeHandler
 * Description 解码处理（运行在 ScanCodeDecodeThread 上）：解析相机预览帧，结果发给扫码界面
 */
final class ScanCodeDecodeHandler extends Handler {

	/** 解析一帧：obj = YUV数据，arg1 = 宽，arg2 = 高 */
	static final int DECODE = 1;
	/** 结束解码线程 */
	static final int QUIT = 2;

	private final ScanCodeActivity mActivity;
	private final MultiFormatReader mMultiFormatReader;
	/**
	 * Cleared by QUIT, so messages still queued after it are dropped.
	 */
	private boolean mRunning = true;

	ScanCodeDecodeHandler(ScanCodeActivity activity, Hashtable<DecodeHintType, Object> hints) {
		mActivity = activity;
		mMultiFormatReader = new MultiFormatReader();
		mMultiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (!mRunning) {
			return;
		}
		switch (message.what) {
			case DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case QUIT:
				mRunning = false;
				// myLooper is the decode thread's looper because handleMessage runs there, so this
				// ends that thread's loop.
				Looper.myLooper().quit();
				break;
			default:
				break;
		}
	}

	/**
	 * Sends DECODE_SUCCEEDED (obj = the Result, data = the scanned area as a greyscale bitmap
	 * under BARCODE_BITMAP) or DECODE_FAILED to the scan screen.
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// Needs ScanCodeCameraManager.init to have run, since get() is used without a null check.
		PlanarYUVLuminanceSource source = ScanCodeCameraManager.get().buildLuminanceSource(data, width, height);
		try {
			rawResult = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// Clears the reader's per-decode state so the next frame starts fresh, whether or not
			// this one decoded.
			mMultiFormatReader.reset();
		}
		Handler handler = mActivity.getHandler();
		if (rawResult != null) {
			Message message = Message.obtain(handler, ScanCodeActivity.DECODE_SUCCEEDED, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail comes from the cropped source, so it shows only the scanned square.
			int[] pixels = source.renderThumbnail();
			bundle.putParcelable(ScanCodeDecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(pixels,
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(handler, ScanCodeActivity.DECODE_FAILED).sendToTarget();
		}
	}

	/**
	 * 解析一张图片中的条码/二维码，没有时返回null
	 */
	static Result decodeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// TRY_HARDER trades speed for accuracy, which suits a single still image; the text is read
		// as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (NotFoundException e) {
			return null;
		}
	}
}
