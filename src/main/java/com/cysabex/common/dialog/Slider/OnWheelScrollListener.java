package com.cysabex.common.dialog.Slider;

/**
 * @Description:WheelView滚动改变监听器
 *
 * 如果wheelview改变滚动事件侦听器
 */
public interface OnWheelScrollListener {
/**
 * Callback method to be invoked when scrolling started.
 * @param wheel
 *            当前滑动wheelview实例
 */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel
     *            当前滑动wheelview实例
     */
    void onScrollingFinished(WheelView wheel);

}
