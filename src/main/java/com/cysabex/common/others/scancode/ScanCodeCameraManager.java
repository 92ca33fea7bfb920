/*
 * Drives the camera for scanning through one shared instance. openDriver opens it and sets
 * portrait orientation, preview size and focus; startPreview and stopPreview bracket the preview;
 * requestPreviewFrame passes one frame per call to a Handler. buildLuminanceSource then turns that
 * frame upright and crops it to the square from getFramingRect, scaled from screen pixels to frame
 * pixels. Calls go init, openDriver, startPreview, then requestPreviewFrame, and closeDriver ends
 * the cycle.
 */
package com.cysabex.common.others.scancode;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * ClassName:ScanCodeCameraManager
 * Description 扫码相机管理：打开相机、预览（竖屏）、取预览帧，以及屏幕上的扫描框
 */
public final class ScanCodeCameraManager {

	/**
	 * Null until init runs, so get() returns null before that.
	 */
	private static ScanCodeCameraManager sCameraManager;

	private final Context mContext;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private Rect mFramingRect;
	/**
	 * Guards against a double start or stop, and makes requestPreviewFrame do nothing while no
	 * preview is running.
	 */
	private boolean mPreviewing;

	private ScanCodeCameraManager(Context context) {
		mContext = context;
	}

	/**
	 * Must run before get(), e.g. in the scan screen's onCreate.
	 */
	public static void init(Context context) {
		if (sCameraManager == null) {
			// The application context is kept so the shared instance does not hold the scan
			// screen; later init calls are ignored.
			sCameraManager = new ScanCodeCameraManager(context.getApplicationContext());
		}
	}

	public static ScanCodeCameraManager get() {
		return sCameraManager;
	}

	/**
	 * Opens the camera and shows its preview in holder, turned for portrait.
	 *
	 * @throws IOException no camera can be opened or the preview cannot be shown
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			Camera camera;
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				// Camera.open reports failure with a RuntimeException, which becomes the declared
				// IOException.
				throw new IOException("camera cannot be opened: " + e.getMessage());
			}
			if (camera == null) {
				throw new IOException("no camera");
			}
			mCamera = camera;
			mCamera.setPreviewDisplay(holder);
			// Frames stay landscape and only the shown preview is turned, so buildLuminanceSource
			// repeats the same turn on the data.
			mCamera.setDisplayOrientation(90);
			Camera.Parameters parameters = mCamera.getParameters();
			mPreviewSize = findPreviewSize(parameters.getSupportedPreviewSizes());
			if (mPreviewSize != null) {
				parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			mCamera.setParameters(parameters);
			// Reads back the size actually in use, which also covers the case where
			// findPreviewSize gave null.
			mPreviewSize = mCamera.getParameters().getPreviewSize();
		}
	}

	public boolean isOpen() {
		return mCamera != null;
	}

	public void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			// Drops a pending one-shot callback so no frame reaches the handler after the stop.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	/**
	 * The next preview frame is sent to handler as message what, with obj = the YUV data,
	 * arg1 = width and arg2 = height.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (mCamera != null && mPreviewing) {
			// Only the next frame is delivered, so the receiver must request again for each
			// further frame.
			mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 屏幕上的扫描框：居中的正方形，边长为屏幕宽度的5/8
	 */
	public Rect getFramingRect() {
		if (mFramingRect == null) {
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			// A 1080×1920 screen gives a side of 675, left 202 and top 622, so Rect(202, 622, 877,
			// 1297); the rect is cached after the first call.
			int size = Math.min(screenWidth, screenHeight) * 5 / 8;
			int left = (screenWidth - size) / 2;
			int top = (screenHeight - size) / 2;
			mFramingRect = new Rect(left, top, left + size, top + size);
		}
		return mFramingRect;
	}

	/**
	 * Turns a landscape camera frame upright (as shown in portrait) and cuts out the part under
	 * the framing rect.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Copies only the first width*height bytes, the luminance plane. Landscape pixel
				// (x, y) lands at row x, column height-1-y, a clockwise quarter turn.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		int portraitWidth = height;
		int portraitHeight = width;
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		Rect frame = getFramingRect();
		// Scales each axis from screen to frame; a 1920×1080 frame on a 1080×1920 screen scales by
		// 1 and crops Rect(202, 622, 877, 1297).
		Rect rect = new Rect(frame.left * portraitWidth / metrics.widthPixels,
				frame.top * portraitHeight / metrics.heightPixels,
				frame.right * portraitWidth / metrics.widthPixels,
				frame.bottom * portraitHeight / metrics.heightPixels);
		return new PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	/**
	 * The supported preview size closest to the screen (in landscape terms).
	 */
	private Camera.Size findPreviewSize(List<Camera.Size> sizes) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
		int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// Preview sizes are listed width-first, so the screen is taken long side first. On
			// 1080×1920, 1920×1080 scores 0 and 1280×720 scores 640+360 = 1000; on equal scores
			// the first size is kept.
			int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = size;
			}
		}
		return best;
	}
}
