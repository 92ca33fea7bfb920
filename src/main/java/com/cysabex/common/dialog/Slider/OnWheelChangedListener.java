package com.cysabex.common.dialog.Slider;

/**
 * @Description:WheelView滑动改变监听器
 *
 * 当前滚动的wheel时触发，一旦轮改变滚动完全完成，触发通知listeners.
 *
 * Fires when current wheelview is scrolled. Once the wheel changes scrolling finished.
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * @param wheel
     *            the wheel view whose state has changed
     * @param oldValue
     *            the old wheel value
     * @param newValue
     *            the new wheel value
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
