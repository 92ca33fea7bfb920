/*
 * Couples a camera preview surface to a background decode thread and acts on each recognised code.
 * The camera opens only once the preview surface exists (onResume or surfaceCreated), which starts
 * ScanCodeDecodeThread and requests frames; the thread posts DECODE_SUCCEEDED or DECODE_FAILED to
 * mHandler, and a failure just asks for the next frame. onPause stops the thread and closes the
 * camera, so each resume builds a new thread. Pictures from the album or the launching intent are
 * decoded on the main thread and take the same dealCode path.
 */
package com.cysabex.common.others.scancode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cysabex.common.base.BaseActivity;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.LogUtils;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.cysabex.standard.R;

import java.io.IOException;

/**
 * ClassName:ScanCodeActivity
 * Description 扫一扫：相机预览中识别二维码，或识别一张图片（相册选取，或启动时Intent的data）。
 * A business card (vCard) is returned to the caller (result 101 with RETURN_USERBEAN) when the
 * caller asked for it with BUNDLE_RETURNBEAN, otherwise handled by ScanCodeUtil (add friend,
 * salesman, join team); any other text goes to ScanCodeUtil.handerScanResult. Without a camera
 * (none, or in use) the screen stays open for pictures only.
 */
public class ScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = ScanCodeActivity.class.getName();

	/** boolean：为true时扫到名片后返回名片（VcardCode）而不处理 */
	public static final String BUNDLE_RETURNBEAN = "BUNDLE_RETURNBEAN";
	/** 返回的名片（VcardCode），结果码101 */
	public static final String RETURN_USERBEAN = "RETURN_USERBEAN";

	/** 解码线程的结果：obj = Result */
	static final int DECODE_SUCCEEDED = 11;
	static final int DECODE_FAILED = 12;

	private static final int REQUEST_PICTURE = 1;

	private SurfaceView mPreviewView;
	private ScanCodeView mScanCodeView;
	private boolean mHasSurface;
	private boolean mReturnBean;
	private ScanCodeDecodeThread mDecodeThread;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up here, before onResume, where ScanCodeCameraManager.get() is first used.
		ScanCodeCameraManager.init(getApplication());
		setContentView(R.layout.common_scan_code_activity);
		mPreviewView = (SurfaceView) findViewById(R.id.common_scan_code_preview);
		mScanCodeView = (ScanCodeView) findViewById(R.id.common_scan_code_view);
		findViewById(R.id.common_scan_code_album).setOnClickListener(this);
		mReturnBean = getIntent().getBooleanExtra(BUNDLE_RETURNBEAN, false);
		// Created on the main thread, so decode results from the worker are handled on the main
		// thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case DECODE_SUCCEEDED:
						Bitmap barcode = msg.getData().getParcelable(ScanCodeDecodeThread.BARCODE_BITMAP);
						if (barcode != null) {
							mScanCodeView.drawResultBitmap(barcode);
						}
						// msg.obj carries the zxing Result posted by the decode thread.
						dealCode(((Result) msg.obj).getText());
						break;
					case DECODE_FAILED:
						// A frame without a code just asks for the next frame.
						restartPreviewAndDecode();
						break;
					default:
						break;
				}
			}
		};
		// 启动时传入的图片
		if (getIntent().getData() != null) {
			// Decoded at once in onCreate, before the camera opens in onResume.
			decodePicture(getIntent().getData());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = mPreviewView.getHolder();
		// A surface that survived the pause can be used at once; otherwise opening waits for
		// surfaceCreated.
		if (mHasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		stopDecoding();
		ScanCodeCameraManager.get().closeDriver();
		// The callback is removed only while it is still waiting for a surface.
		if (!mHasSurface) {
			mPreviewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_scan_code_album) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			decodePicture(data.getData());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for one surface.
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			ScanCodeCameraManager.get().openDriver(holder);
		} catch (IOException e) {
			LogUtils.w(TAG, "no camera: " + e.getMessage());
			return;
		}
		// Built once per resume; stopDecoding sets it back to null on pause.
		if (mDecodeThread == null) {
			mDecodeThread = new ScanCodeDecodeThread(this, null, null, new ResultPointCallback() {
				@Override
				public void foundPossibleResultPoint(ResultPoint point) {
					mScanCodeView.addPossibleResultPoint(point);
				}
			});
			mDecodeThread.start();
		}
		// Preview must be running before the first frame is requested.
		ScanCodeCameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	/**
	 * 继续识别：取下一帧预览交给解码线程
	 */
	private void restartPreviewAndDecode() {
		// Skipped when the camera never opened or was closed, so a late failure message after
		// pause does nothing.
		if (mDecodeThread != null && ScanCodeCameraManager.get().isOpen()) {
			ScanCodeCameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), ScanCodeDecodeHandler.DECODE);
			mScanCodeView.drawViewfinder();
		}
	}

	private void stopDecoding() {
		if (mDecodeThread != null) {
			// QUIT goes to the decode thread's handler; joining for at most 500 ms keeps onPause
			// from blocking long while a frame is still being decoded.
			Message.obtain(mDecodeThread.getHandler(), ScanCodeDecodeHandler.QUIT).sendToTarget();
			try {
				mDecodeThread.join(500L);
			} catch (InterruptedException e) {
				// the thread ends by itself
			}
			mDecodeThread = null;
		}
		// Drops results already posted but not yet handled, so none act after the pause.
		mHandler.removeMessages(DECODE_SUCCEEDED);
		mHandler.removeMessages(DECODE_FAILED);
	}

	/**
	 * 识别一张图片；没有二维码时提示
	 */
	private void decodePicture(Uri uri) {
		Result result = null;
		try {
			Bitmap bitmap = ImageUtils.revitionImageSize(this, uri);
			// A null bitmap skips decoding and ends in the not-found toast.
			if (bitmap != null) {
				result = ScanCodeDecodeHandler.decodeBitmap(bitmap);
			}
		} catch (IOException e) {
			LogUtils.w(TAG, "cannot read " + uri + ": " + e.getMessage());
		}
		if (result != null) {
			dealCode(result.getText());
		} else {
			showToast(getString(R.string.common_scan_code_not_found));
		}
	}

	/**
	 * 处理识别结果
	 */
	private void dealCode(String text) {
		if (VcardCode.isVcardCode(text)) {
			// Only a caller that asked through BUNDLE_RETURNBEAN gets the parsed card back, and
			// the screen closes right after.
			if (mReturnBean) {
				ScanCodeUtil.handerVcardBean(this, VcardCode.resolveVcard(text));
				finish();
			} else {
				ScanCodeUtil.handerVcardResult(this, text, new ScanCodeUtil.FinishDealCodeListener() {
					@Override
					public void onFinishDealCode(boolean isContinue) {
						// The card handler decides whether scanning resumes with the next frame or
						// the screen closes.
						if (isContinue) {
							restartPreviewAndDecode();
						} else {
							finish();
						}
					}
				});
			}
		} else {
			// Any text that is not a card is handed off and the scanner closes.
			ScanCodeUtil.handerScanResult(this, text);
			finish();
		}
	}
}
