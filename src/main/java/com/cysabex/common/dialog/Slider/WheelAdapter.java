package com.cysabex.common.dialog.Slider;

/**
 * @Description:WheelView接口
 */
public interface WheelAdapter {

    /**
     * @Description:  WheelView项数
     * @return int
     */
    int getItemsCount();

    /**
     * @Description:  WheelView项
     * @param index
     * @return String
     */
    String getItem(int index);

    /**
     * @Description:  WheelView项的最大长度
     * @return int
     */
    int getMaximumLength();
}
