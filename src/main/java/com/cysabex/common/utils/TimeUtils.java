/*
 * Formats epoch milliseconds and Dates into fixed patterns, parses yyyy-MM-dd text back to
 * milliseconds, and turns a millisecond timestamp string into relative wording such as minutes,
 * hours or days ago. calculateDayStatus is the common core: it reduces two moments to calendar
 * days. formateDate and formateDateSimple choose their wording from that day difference together
 * with the raw millisecond gap. Localized words come from string and array resources through the
 * passed Context. The shared formatter constants pin Locale.CHINA, while methods that build their
 * own formatter use the default locale, and all of them use the default time zone.
 */
package com.cysabex.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import com.cysabex.standard.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

    /**
     * Shared formatter for second-precision text; kk is hour of day 1–24, so midnight prints as 24
     * rather than 00, and the locale is fixed instead of following the device.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd kk:mm:ss", Locale.CHINA);

    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);

    /**
     * Millisecond spans: 60,000 per minute, 3,600,000 per hour and 86,400,000 per day; formateDate
     * divides durations by the minute and hour values.
     */
    public static final long ONE_MINUTE_MILLIONS = 60 * 1000;
    public static final long ONE_HOUR_MILLIONS = 60 * ONE_MINUTE_MILLIONS;
    public static final long ONE_DAY_MILLIONS = 24 * ONE_HOUR_MILLIONS;

    /**
     * Day-count thresholds formateDate uses to choose between days-ago, month-day and full-date
     * text; real month and year lengths are not consulted.
     */
    private static final int ONE_YEAR_DAY = 365;
    private static final int ONE_MONTH_DAY = 30;

    /**
     * Throwing here blocks instantiation even through reflection, since every member is static.
     */
    private TimeUtils() {
        throw new AssertionError();
    }

    /**
     * get current time in milliseconds
     *
     * @return
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * get current time in milliseconds as a string
     *
     * @return
     */
    public static String getCurrentTimeInLongStr() {
        return System.currentTimeMillis() + "";
    }

    /**
     * Current moment rendered with DEFAULT_DATE_FORMAT through getTime.
     */
    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    /**
     * long time to string, format is {@link #DEFAULT_DATE_FORMAT}
     *
     * @param timeInMillis
     * @return
     */
    public static String getTime(long timeInMillis) {
        return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
    }

    /**
     * long time to string
     *
     * @param timeInMillis
     * @param dateFormat
     * @return
     */
    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }
    
    public static String getTime(Date date, SimpleDateFormat dateFormat) {
        return dateFormat.format(date);
    }

    /**
     * 返回两者之间的时间差值，单位是秒
     */
    public static long compareTime(String date1, String date2)
            throws ParseException {
        // Null on either side yields 0 rather than an exception; otherwise the absolute difference
        // of the two long values is divided by 1000 and truncated, e.g. 5500 and 2000 give 3.
        if (date1 == null || date2 == null) {
            return 0;
        }
        return Math.abs(ValueUtil.getLongValue(date1)
                - ValueUtil.getLongValue(date2)) / 1000;
    }

    /**
     * 大于0的，当天以后
     *
     * @param now
     * @param returnDate
     * @return
     * @throws ParseException
     */
    public static int calculateDayStatus(Date now, Date returnDate)
            throws ParseException {
        // A null second date stands for the current moment.
        if (returnDate == null) {
            returnDate = new Date();
        }
        // Both calendars are cut to midnight (milliseconds are left as they are) so only the
        // calendar day counts; the result is now minus returnDate in days, positive when now is
        // later.
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(now);
        nowDate.set(Calendar.HOUR_OF_DAY, 0);
        nowDate.set(Calendar.MINUTE, 0);
        nowDate.set(Calendar.SECOND, 0);
        int nowYear = nowDate.get(Calendar.YEAR);
        int nowDayOfYear = nowDate.get(Calendar.DAY_OF_YEAR);
        Calendar returnCalDate = Calendar.getInstance();
        returnCalDate.setTime(returnDate);
        returnCalDate.set(Calendar.HOUR_OF_DAY, 0);
        returnCalDate.set(Calendar.MINUTE, 0);
        returnCalDate.set(Calendar.SECOND, 0);
        int returnYear = returnCalDate.get(Calendar.YEAR);
        int returnDayOfYear = returnCalDate.get(Calendar.DAY_OF_YEAR);
        int day = 0;
        // Within one year the day-of-year difference is exact, e.g. day 64 minus day 62 gives 2.
        if (nowYear == returnYear) {
            day = nowDayOfYear - returnDayOfYear;
        } else {
            // Across a year boundary the midnight-to-midnight millisecond gap is divided by
            // 86,400,000 and truncated toward zero.
            day = (int) ((nowDate.getTimeInMillis() - returnCalDate
                    .getTimeInMillis()) / (1000 * 3600 * 24));
        }
        return day;
    }

    /**
     * 将时间戳转换成相对时间描述
     *
     * @param context
     * @param longDateStr
     * @return
     */
    public static String formateDate(Context context, String longDateStr) {
        String returnStr = "";
        try {
            // Long.valueOf throws NumberFormatException for a null or non-numeric string; that is
            // not a ParseException, so it propagates out of this method.
            Date nowDate = new Date(Long.valueOf(longDateStr));
            Date curDate = new Date();
            long durTime = curDate.getTime() - nowDate.getTime();
            // With this argument order, day is the timestamp's day minus today: 0 is today, -1 is
            // yesterday, and older days are negative.
            int day = calculateDayStatus(nowDate, curDate);
            // Under an hour, which includes every future timestamp because its duration is
            // negative, the text is minute-based and anything below one minute reads as now.
            if (durTime < ONE_HOUR_MILLIONS) {
                // 一小时以内，一分钟前；分钟前；
                if (durTime / ONE_MINUTE_MILLIONS < 1) {
                    returnStr = context.getString(R.string.time_now);
                } else {
                    // Whole minutes, truncated: 150,000 ms gives 2 followed by the minutes-ago
                    // string.
                    returnStr = durTime / ONE_MINUTE_MILLIONS
                            + context.getString(R.string.time_minutes_ago);
                }
            } else {
                if (day == 0) {
                    // Same calendar day but an hour or more ago: whole hours, e.g. 3 h 20 min
                    // gives 3.
                    returnStr = durTime / ONE_HOUR_MILLIONS + context.getString(R.string.time_hours_ago);
                } else if (day == -1) {
                    returnStr = context.getString(R.string.time_yesterday)
                            + (String) DateFormat.format("kk:mm", nowDate);
                } else {
                    // Older dates use the absolute day count: under 30 gives N days ago, under 365
                    // shows month and day only, and anything further shows the full date.
                    if (java.lang.Math.abs(day) < ONE_MONTH_DAY) {
                        returnStr = java.lang.Math.abs(day) + context.getString(R.string.time_day_ago);
                    } else if (java.lang.Math.abs(day) < ONE_YEAR_DAY) {
                        returnStr = (String) DateFormat.format("MM-dd", nowDate);
                    } else {
                        returnStr = (String) DateFormat.format("yyyy-MM-dd",
                                nowDate);
                    }
                }
            }

        } catch (ParseException e) {
            // Only calculateDayStatus declares ParseException; when it is thrown, the empty string
            // is returned.
            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * Uses the same day classification as formateDate but gives clock-style output. Anything
     * within the hour or from today shows kk:mm. showDetail appends the time to the yesterday and
     * month-day forms, and beyond 365 days it picks the full date over the bare year.
     */
    public static String formateDateSimple(Context context, String longDateStr,
                                           boolean showDetail) {
        String returnStr = "";
        try {
            Date nowDate = new Date(Long.valueOf(longDateStr));
            Date curDate = new Date();
            long durTime = curDate.getTime() - nowDate.getTime();
            int day = calculateDayStatus(nowDate, curDate);
            if (durTime < ONE_HOUR_MILLIONS || day == 0) {
                returnStr = (String) DateFormat.format("kk:mm", nowDate);
            } else {
                if (day == -1) {
                    returnStr = context.getString(R.string.time_yesterday);
                    if (showDetail) {
                        returnStr += (String) DateFormat.format(" kk:mm",
                                nowDate);
                    }
                } else {
                    if (java.lang.Math.abs(day) < ONE_YEAR_DAY) {
                        returnStr = (String) DateFormat.format("MM-dd", nowDate);
                        if (showDetail) {
                            returnStr += (String) DateFormat.format(" kk:mm",
                                    nowDate);
                        }
                    } else {
                        if (showDetail) {
                            returnStr = (String) DateFormat.format(
                                    "yyyy-MM-dd", nowDate);
                        } else {
                            returnStr = (String) DateFormat.format("yyyy",
                                    nowDate);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * 将时间戳转为日期格式
     * @param miss
     * @return
     */
    public static String changeTimeMm(long miss) {
        // Builds a new formatter on each call with the default locale; format(Object) accepts the
        // autoboxed long as epoch milliseconds.
        String formatStr = "yyyy-MM-dd kk:mm";
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        String dateString = format.format(miss);
        return dateString;
    }

    public static String EvaluateChangeTimeMm(long miss) {
        // Two-digit year, e.g. yy-MM-dd.
        String formatStr = "yy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        String dateString = format.format(miss);
        return dateString;
    }

    public static String ComplaintChangeTimeMm(long miss) {
        String formatStr = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        String dateString = format.format(miss);
        return dateString;
    }

    public static String transformHourMinute(long miss) {
        String formatStr = "kk:mm";
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        String dateString = format.format(miss);
        return dateString;
    }

    /**
     * Returns null for a null date; otherwise the hour in the 1–24 range and the minutes.
     */
    public static String transformHourMinute(Date date) {
        String str = null;
        if (date != null && !"".equals(date)) {
            SimpleDateFormat sd = new SimpleDateFormat("kk:mm");
            str = sd.format(date);
        }
        return str;
    }

    /**
     * 转化日期格式到long
     *
     * @param DATE
     */
    public static long timeCycle(String DATE) {
        // Parses trimmed yyyy-MM-dd text to midnight of that day in the default time zone, as
        // epoch milliseconds; any failure, including null input, returns 0.
        long timeCycle = 0;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            Date date = df.parse(DATE.trim());
            timeCycle = date.getTime();
        } catch (Exception e) {
            System.out.println("yichang");
        }
        return timeCycle;
    }
    
    /**
     * 获取输入的时间对应周几
     * @param date
     * @return
     */
    public static String getWeek(Context context, Date date) {
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the resource array must hold at
        // least seven names starting with Sunday.
        int mydate = cd.get(Calendar.DAY_OF_WEEK);// 获取指定日期转换成星期几
        String[] weekName = context.getResources().getStringArray(R.array.week_name_array);
        String week = weekName[mydate - 1];
        return week;
    }

    /**
     * Same lookup as the Date overload, starting from epoch milliseconds.
     */
    public static String getWeek(Context context, long timeStamp){
        Calendar cd = Calendar.getInstance();
        cd.setTime(new Date(timeStamp));
        int mydate = cd.get(Calendar.DAY_OF_WEEK);// 获取指定日期转换成星期几
        String[] weekName = context.getResources().getStringArray(R.array.week_name_array);
        String week = weekName[mydate - 1];
        return week;
    }

    /**
     * changeTimeMm yields date and time separated by one space, so the split gives two parts and
     * the week name is placed between them as date, week, time.
     */
    public static String getTimeWithWeek(Context context, long currentTime) {
        String timeString = changeTimeMm(currentTime);
        String week = getWeek(context, currentTime);
        String[] split = timeString.split(" ");
        String newStringTime = split[0] + " " + week + " " + split[1];
        return newStringTime;
    }

    /**
     * 获取当前的月份
     * @return
     */
    public static String getCurrentMonth() {
        // Two-digit month of the current moment, 01 to 12, in the default time zone.
        String format = "MM";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(getCurrentTimeInLong());
    }
}
