/*
 * Draws the scanning overlay on top of a camera preview, using the framing rectangle from
 * ScanCodeCameraManager. onDraw dims everything outside that rectangle, then takes one of two
 * modes: a still result bitmap, or live mode with green corners, a sliding line, hint text and
 * candidate points. In live mode it queues a repaint of the frame area every 10 ms, which keeps
 * the animation running. One shared Paint is recoloured before each step, so each step must set
 * its own colour and alpha. Points come in through addPossibleResultPoint and are drawn on the
 * next pass.
 */
package com.cysabex.common.others.scancode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.cysabex.standard.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ScanCodeView extends View {

    //边框的宽度
    private static final int CORNER_WIDTH = 10;
    //扫描线移动的距离
    private static final int SPEEN_DISTANCE = 5;
    /**
     * Static, so every instance reads the density set by the most recently constructed view.
     */
    private static float mDensity;
    //字体大小
    private static final int TEXT_SIZE = 16;
    //字体距离扫描框下面的距离
    private static final int TEXT_PADDING_TOP = 30;
    //中间滑动线的最顶端位置
    private int mSlideTop;
    //中间滑动线的最底端位置
    private int mSlideBottom;
    //中间那条线距离左右边框的间距
    private static final int MIDDLE_LINE_PADDING = 5;
    //中间那条线的宽度
    private static final int MIDDLE_LINE_WIDTH = 8;
    //中间线是否为图片
    private boolean isImage = true;
    //画笔对象的引用
    private Paint mPaint;
    /**
     * Arm length of each corner mark: 20 dp in pixels, so density 3 gives 60 px, while
     * CORNER_WIDTH is a raw 10 px thickness.
     */
    private int ScreenRate;
    private final int mResultColor;
    private final int mResultPointColor;
    private final int mMaskColor;
    /**
     * Points reported since the last animated pass; the whole set is handed to
     * mLastPossibleResultPoints and replaced with a fresh set when drawn.
     */
    private Collection<ResultPoint> mPossibleResultPoints;

    /**
     * Milliseconds before postInvalidateDelayed repaints the frame area, which sets the animation
     * step rate.
     */
    private static final long ANIMATION_DELAY = 10L;
    private static final int OPAQUE = 0xFF;
    //第一次绘制控件
    private boolean isFirst;
    /**
     * Non-null selects result mode: the mask uses mResultColor, the bitmap is drawn at the frame
     * corner, and no further repaint is queued.
     */
    private Bitmap mResultBitmap;
    /**
     * The batch drawn on the previous pass, drawn once more smaller and faded, then dropped.
     */
    private Collection<ResultPoint> mLastPossibleResultPoints;
    private static final String TAG = "log";

    public ScanCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaling factors for different pixel densities
        mDensity = context.getResources().getDisplayMetrics().density;
        ScreenRate = (int) (20 * mDensity);
        //初始化画笔
        mPaint = new Paint();
        Resources resources = getResources();
        //获取颜色
        mMaskColor = resources.getColor(R.color.viewfinder_mask);
        mResultColor = resources.getColor(R.color.result_view);
        mResultPointColor = resources.getColor(R.color.scan_result_points);
        mPossibleResultPoints = new HashSet<>(5);
    }

    /**
     * 绘制扫描框周围的阴影
     * @param canvas
     * @param width
     * @param height
     * @param frame
     */
    private void canvasShadowPart(Canvas canvas, int width, int height, Rect frame) {
        // 绘制遮掩层
        mPaint.setColor(mResultBitmap != null ? mResultColor : mMaskColor);
        //矩形上部（top,left,right为被扫描区top,left,right）
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        //矩形左部
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mPaint);
        //矩形右部
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, mPaint);
        //矩形下部
        canvas.drawRect(0, frame.bottom + 1, width, height, mPaint);
    }

    /**
     * 绘制扫描框
     * @param canvas
     * @param frame
     */
    private void canvasScanFrame(Canvas canvas, Rect frame) {
        // This branch queues no delayed repaint, so the animation stays stopped until
        // drawViewfinder clears the bitmap.
        if (mResultBitmap != null) {
            // 在扫描框中绘制结果图片
            mPaint.setAlpha(OPAQUE);
            canvas.drawBitmap(mResultBitmap, frame.left, frame.top, mPaint);
        } else {
            // 绘制扫描框边界，四个角（较粗）
            mPaint.setColor(Color.GREEN);
            // Each corner is two rectangles forming an L: a horizontal arm ScreenRate by
            // CORNER_WIDTH and a vertical arm CORNER_WIDTH by ScreenRate. With frame.left 100 and
            // ScreenRate 60, the top-left horizontal arm spans x 100 to 160 and y frame.top to
            // frame.top + 10.
            canvas.drawRect(frame.left, frame.top, frame.left + ScreenRate, frame.top + CORNER_WIDTH, mPaint);
            canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + ScreenRate, mPaint);
            canvas.drawRect(frame.right - ScreenRate, frame.top, frame.right, frame.top + CORNER_WIDTH, mPaint);
            canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + ScreenRate, mPaint);
            canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + ScreenRate, frame.bottom, mPaint);
            canvas.drawRect(frame.left, frame.bottom - ScreenRate, frame.left + CORNER_WIDTH, frame.bottom, mPaint);
            canvas.drawRect(frame.right - ScreenRate, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, mPaint);
            canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - ScreenRate, frame.right, frame.bottom, mPaint);

            //绘制中间的线
            canvasMiddleLine(canvas, frame);

            //绘制提示字体
            canvasText(canvas, frame);

            //绘制扫描的点
            canvasScanPoint(canvas, frame);
            // Request another update at the animation interval, but only
            // repaint the area of the scan frame,
            // not the entire viewfinder mask.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    private void canvasMiddleLine(Canvas canvas, Rect frame) {
        //绘制中间的线,每次刷新界面，中间的线往下移动
        mSlideTop += SPEEN_DISTANCE;
        // The step is applied before drawing, so the line first appears 5 px below the top. With
        // top 200 and bottom 700 it reaches 700 after 100 passes and jumps back to 200.
        if (mSlideTop >= frame.bottom) {
            mSlideTop = frame.top;
        }
        if (isImage) {
            // 绘制扫描线
            final Rect lineRect = new Rect();
            lineRect.left = frame.left + MIDDLE_LINE_PADDING;
            lineRect.right = frame.right - MIDDLE_LINE_PADDING;
            // The line is centred on mSlideTop and is 8 px tall, spanning mSlideTop - 4 to
            // mSlideTop + 4.
            lineRect.top = mSlideTop - MIDDLE_LINE_WIDTH / 2;
            lineRect.bottom = mSlideTop + MIDDLE_LINE_WIDTH / 2;
            // The drawable's bitmap is stretched to fill lineRect, because a null source rectangle
            // means the whole bitmap.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.scan_midle_line);
            canvas.drawBitmap(bitmapDrawable.getBitmap(), null, lineRect, mPaint);
        } else {
            //画一个矩形
            canvas.drawRect(frame.left + MIDDLE_LINE_PADDING, mSlideTop - MIDDLE_LINE_WIDTH / 2, frame.right - MIDDLE_LINE_PADDING, mSlideTop + MIDDLE_LINE_WIDTH / 2, mPaint);
        }
    }

    private void canvasText(Canvas canvas, Rect frame) {
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(TEXT_SIZE * mDensity);
        // Runs after setColor, because setColor also replaces alpha; the text ends up at 0x40,
        // about a quarter opacity.
        mPaint.setAlpha(0x40);
        mPaint.setTypeface(Typeface.create("System", Typeface.BOLD));
        final Rect textRect = new Rect();
        String scanText = getResources().getString(R.string.scan_text);
        mPaint.getTextBounds(getResources().getString(R.string.scan_text), 0, scanText.length(), textRect);
        // Centred across the view, not the frame: width 1080 and text width 400 give x = 340. The
        // baseline sits 30 dp below the frame bottom.
        canvas.drawText(getResources().getString(R.string.scan_text), (getWidth() / 2) - (textRect.width() / 2), frame.bottom + (float) TEXT_PADDING_TOP * mDensity, mPaint);
    }

    private void canvasScanPoint(Canvas canvas, Rect frame) {
        // Both references are captured first, because the fields are reassigned below while this
        // pass still draws the old sets.
        Collection<ResultPoint> currentPossible = mPossibleResultPoints;
        Collection<ResultPoint> currentLast = mLastPossibleResultPoints;
        // With no new points, the last batch is still drawn once below through currentLast, then
        // cleared so it is gone on the next pass.
        if (currentPossible.isEmpty()) {
            mLastPossibleResultPoints = null;
        } else {
            //重新创建mPossibleResultPoints，用于收集新的点
            mPossibleResultPoints = new HashSet<>(5);
            //将扫描到的点赋值给mLastPossibleResultPoints对象
            mLastPossibleResultPoints = currentPossible;
            mPaint.setAlpha(OPAQUE);
            mPaint.setColor(mResultPointColor);
            //画一个点
            for (ResultPoint point : currentPossible) {
                // Point coordinates are treated as offsets from the frame's top-left corner; new
                // points are opaque, radius 6.
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, mPaint);
            }
        }
        if (currentLast != null) {
            // OPAQUE / 2 is 0x7F, so the previous batch is drawn at about half opacity and radius
            // 3.
            mPaint.setAlpha(OPAQUE / 2);
            mPaint.setColor(mResultPointColor);
            //画一个点
            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, mPaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 中间的扫描框，你要修改扫描框的大小，去CameraManager里面修改
        //获取扫描框，此矩形为扫描二维码所区域的矩形，此区域根据横竖两屏而定，矩形以外的区域将被遮掩
        Rect frame = ScanCodeCameraManager.get().getFramingRect();
        // Without a frame nothing is drawn, not even the mask, and no repaint is queued from here.
        if (null == frame) {
            return;
        }
        // 初始化中间线滑动的最上边和最下边
        if (!isFirst) {
            isFirst = true;
            mSlideTop = frame.top;
            mSlideBottom = frame.bottom;
        }

        //屏宽
        int width = canvas.getWidth();
        //屏高
        int height = canvas.getHeight();

        // The mask goes first so that the frame contents are drawn over it.
        canvasShadowPart(canvas, width, height, frame);

        canvasScanFrame(canvas, frame);
    }

    public void drawViewfinder() {
        // Back to live mode; a full invalidate triggers onDraw, which restarts the delayed-repaint
        // loop.
        mResultBitmap = null;
        invalidate();
    }

    /**
     * Draw a bitmap with the result points highlighted instead of the live scanning display.
     * @param barcode An image of the decoded barcode.
     */
    public void drawResultBitmap(Bitmap barcode) {
        // The bitmap is drawn unscaled at the frame's top-left, so its size should match the
        // frame.
        mResultBitmap = barcode;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // Stored until the next animated pass draws the set and swaps it out.
        mPossibleResultPoints.add(point);
    }

}
