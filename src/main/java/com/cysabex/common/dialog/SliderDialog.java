/*
 * Opens a confirm/cancel dialog titled select_month that holds one wheel of the given labels.
 * goToStyleChoice inflates the picker layout and measures the screen so the wheel can size its
 * text. It then starts a non-cyclic wheel at the current month's zero-based index, shows the
 * dialog and returns it.
 */
package com.cysabex.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cysabex.common.dialog.Slider.ScreenInfo;
import com.cysabex.common.dialog.Slider.WheelMain;
import com.cysabex.standard.R;

import java.util.Calendar;

public class SliderDialog {
    private WheelMain wheelMain;
    private SweetAlertDialog mSweetAlertDialog;
    
    /**
     * 弹出滚轮选择框，选项为 arraytype
     */
    public SweetAlertDialog goToStyleChoice(Context mContext, TextView tv, String[] arraytype) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        // The context is cast to Activity, so callers must pass one.
        ScreenInfo screenInfo = new ScreenInfo((Activity) mContext);
        wheelMain = new WheelMain(timepickerview, arraytype);
        // Must be set before initDateTimePicker, which reads it to size the text.
        wheelMain.screenheight = screenInfo.getHeight();

        Calendar calendar = Calendar.getInstance();
        int nmoth1 = calendar.get(Calendar.MONTH);
        wheelMain.initDateTimePicker(0, nmoth1, 0, false);
        mSweetAlertDialog = new SweetAlertDialog(mContext, 0, timepickerview);
        mSweetAlertDialog.setTitleText(mContext.getResources().getString(R.string.select_month));
        mSweetAlertDialog.setConfirmText(R.string.sure);
        mSweetAlertDialog.setCancelText(R.string.cancel);
        mSweetAlertDialog.setCancelClickListener(null);
        mSweetAlertDialog.show();
        return mSweetAlertDialog;
    }
}
