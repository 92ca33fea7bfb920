/*
 * Drives one wheel (the view with id month) inside a given layout, filled either with the numbers
 * 1 to 12 or with caller-supplied labels, and reads back the selection. The caller sets
 * screenheight, then calls initDateTimePicker, which finds the wheel and sets its adapter,
 * cycling, start item and text size. getTime and getItem need that call first, since wv_month
 * stays null until then.
 */
package com.cysabex.common.dialog.Slider;

import android.view.View;

import com.cysabex.standard.R;

/**
 * @Description:控制滚轮选择的类
 */
public class WheelMain {

    private View view;
    private WheelView wv_month;
    /**
     * Picks the mode for both setup and readback: true means labels from style, false means months
     * 1 to 12.
     */
    private boolean hasSelectTime = false;
    private String[] style;
    public int screenheight;

    public WheelMain(View view) {
        super();
        this.view = view;
        setView(view);
    }


    /**
     * @param style 滚轮上显示的选项
     */
    public WheelMain(View view, String[] style) {
        super();
        this.view = view;
        // Only this constructor enters label mode.
        hasSelectTime = true;
        if (hasSelectTime) this.style = style;
        setView(view);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * 初始化滚轮
     *
     * @param year
     * @param month
     * @param day
     */
    public void initDateTimePicker(int year, int month, int day, boolean isInfinite) {
        initDateTimePicker(year, month, day, 0, 0, isInfinite);
    }

    /**
     * 初始化滚轮
     *
     * @param year
     * @param month 当前选中项
     * @param day
     * @param h
     * @param m
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m, boolean isInfinite) {
        // 月
        wv_month = (WheelView) view.findViewById(R.id.month);

        if (hasSelectTime) {
            wv_month.setAdapter(new NumericWheelAdapter(0, style.length - 1, hasSelectTime, style));
        } else {
            wv_month.setAdapter(new NumericWheelAdapter(1, 12, hasSelectTime, style));

        }
        // Either branch leaves the wheel cyclic exactly when isInfinite is true.
        if (!isInfinite) {
            wv_month.setCyclic(isInfinite);
        } else {
            wv_month.setCyclic(true);
        }
        wv_month.setCurrentItem(month);

        // Division runs first, so a screenheight of 1920 gives 19 * 3 = 57 in label mode and 19 *
        // 4 = 76 otherwise.
        wv_month.TEXT_SIZE = hasSelectTime == true ? (screenheight / 100) * 3 : (screenheight / 100) * 4;
    }

    /**
     * @Description:  获得当前选中的值
     * @return String
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();

        if (!hasSelectTime) {
            // Positions start at 0 while the month adapter starts at 1, so position 0 reads back
            // as "1".
            sb.append(wv_month.getCurrentItem() + 1);
        } else {
            sb.append(style[wv_month.getCurrentItem()]);
        }

        return sb.toString();
    }

    /**
     * @Description:  获得从0开始的当前item
     * @return int
     */
    public int getItem() {
        return wv_month.getCurrentItem();
    }
}
