/*
 * Shows the platform date picker opened on today's date and writes the chosen date into the given
 * EditText as year-month-day, with a two-digit month and day.
 */
package com.cysabex.common.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class TimeSelectorDialog {

    public EditText text;
    public Context context;
    public TimeSelectorDialog(Context context, EditText text){
        this.context = context;
        this.text = text;
    }

    public void show(){
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dp = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                System.out.println("年-->" + year + "月-->" + monthOfYear + "日-->" + dayOfMonth);
                // The picker reports months from 0, so one is added before formatting.
                monthOfYear += 1;
                String month;
                String day;
                // Zero-pads single digits, so month 3 becomes "03" and day 7 becomes "07"; values
                // of 10 and above are used unchanged.
                if (monthOfYear < 10) {
                    month = "0" + monthOfYear;
                } else {
                    month = monthOfYear + "";
                }
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = dayOfMonth + "";
                }
                text.setText(year + "-" + month + "-" + day);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dp.show();
    }

}
