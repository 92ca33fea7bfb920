package com.cysabex.common.zlistview.listener;

import com.cysabex.common.zlistview.widget.ZSwipeItem;

/**
 * This interface has six callbacks for SwipeLayout.
 *
 */
public interface SwipeListener {
    /**
     * start opening this SwipeLayout
     *
     * @param layout the current operating SwipeLayout
     */
    void onStartOpen(ZSwipeItem layout);

    /**
     * open this SwipeLayout
     * @param layout the current operating SwipeLayout
     */
    void onOpen(ZSwipeItem layout);

    /**
     * start closing this SwipeLayout
     * @param layout the current operating SwipeLayout
     */
    void onStartClose(ZSwipeItem layout);


    /**
     * close this SwipeLayout
     * @param layout the current operating SwipeLayout
     */
    void onClose(ZSwipeItem layout);

    /**
     * the offset of the SwipeLayout has been updated
     *
     * @param layout the current operating SwipeLayout
     * @param leftOffset left offset of the SwipeLayout
     * @param topOffset top offset of the SwipeLayout
     */
    void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset);

    /**
     * user released the hand while dragging the SwipeLayout
     *
     * @param layout the current operating SwipeLayout
     * @param xvel x velocity
     * @param yvel y velocity
     */
    void onHandRelease(ZSwipeItem layout, float xvel, float yvel);
}
