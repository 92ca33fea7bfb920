/*
 * Runs a thread with its own Looper that owns the ScanCodeDecodeHandler, which is built from a
 * table of ZXing decode hints. The constructor fills that table with the barcode formats, an
 * optional character set and the result point callback. When no formats are given it falls back to
 * a default set. run() creates the handler on this thread and opens the latch; getHandler() blocks
 * on that latch. The thread must therefore be started before getHandler() can return.
 */
package com.cysabex.common.others.scancode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * ClassName:ScanCodeDecodeThread
 * Description 解析线程
 */
public final class ScanCodeDecodeThread extends Thread {

    /**
     * Intent传递的二维码位图
     */
    public static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * Created inside run(), so it is bound to this thread's Looper; it is read through
     * getHandler() only after the latch opens.
     */
    private Handler mHandler;

    private final ScanCodeActivity mActivity;

    /**
     * Count of one, released exactly once when mHandler has been assigned.
     */
    private final CountDownLatch mCountDownLatch;

    /**
     * Capacity 3 covers the most keys the constructor puts: formats, character set and callback.
     */
    private final Hashtable<DecodeHintType, Object> mHintsTable;

    private Vector<BarcodeFormat> mProductFormats;

    private Vector<BarcodeFormat> mOneDFormats;

    private Vector<BarcodeFormat> mQrCodeFormats;

    private Vector<BarcodeFormat> mDataMatrixFormats;


    /**
     * 构造函数
     *
     * @param activity            activity界面
     * @param vector              条码格式
     * @param characterSet        解码字符集
     * @param resultPointCallback 解码回调
     */
    public ScanCodeDecodeThread(ScanCodeActivity activity, Vector<BarcodeFormat> vector, String characterSet, ResultPointCallback resultPointCallback) {
        mActivity = activity;
        mCountDownLatch = new CountDownLatch(1);

        mHintsTable = new Hashtable<DecodeHintType, Object>(3);

        // A null or empty list falls back to 8 one-D formats plus QR and Data Matrix, 10 in all.
        if (vector == null || vector.isEmpty()) {
            initData();
            vector = new Vector<BarcodeFormat>();
            vector.addAll(mOneDFormats);
            vector.addAll(mQrCodeFormats);
            vector.addAll(mDataMatrixFormats);
        }

        // 设置条码格式
        mHintsTable.put(DecodeHintType.POSSIBLE_FORMATS, vector);

        // Without a character set no CHARACTER_SET hint is stored.
        if (characterSet != null) {
            mHintsTable.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // 设置结果点回调
        mHintsTable.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * The four product formats are folded into the one-D list, so it ends with 4 + 4 = 8 entries.
     */
    private void initData() {
        mProductFormats = new Vector<BarcodeFormat>(5);
        mProductFormats.add(BarcodeFormat.UPC_A);
        mProductFormats.add(BarcodeFormat.UPC_E);
        mProductFormats.add(BarcodeFormat.EAN_13);
        mProductFormats.add(BarcodeFormat.EAN_8);

        mOneDFormats = new Vector<BarcodeFormat>(mProductFormats.size() + 4);
        mOneDFormats.addAll(mProductFormats);
        mOneDFormats.add(BarcodeFormat.CODE_39);
        mOneDFormats.add(BarcodeFormat.CODE_93);
        mOneDFormats.add(BarcodeFormat.CODE_128);
        mOneDFormats.add(BarcodeFormat.ITF);

        mQrCodeFormats = new Vector<BarcodeFormat>(1);
        mQrCodeFormats.add(BarcodeFormat.QR_CODE);

        mDataMatrixFormats = new Vector<BarcodeFormat>(1);
        mDataMatrixFormats.add(BarcodeFormat.DATA_MATRIX);
    }

    /**
     * If the wait is interrupted, this returns mHandler as it stands, which may still be null.
     */
    public Handler getHandler() {
        try {
            mCountDownLatch.await();
        } catch (InterruptedException ie) {
        }
        return mHandler;
    }

    @Override
    public void run() {
        // prepare() must come before the handler is built so it attaches to this thread's queue;
        // loop() then blocks until the looper quits.
        Looper.prepare();
        mHandler = new ScanCodeDecodeHandler(mActivity, mHintsTable);
        mCountDownLatch.countDown();
        Looper.loop();
    }

}
