/*
 * Turns timestamp strings in "yyyy-MM-dd HH:mm:ss" form into relative age labels or into the
 * device's time zone. getDate measures age with getSeconds and falls back to convertToLocal for
 * times four weeks old or more.
 */
package com.alvalix.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    private static Date d2;

    /**
     * The result is in milliseconds. The current time is written as Shanghai wall-clock text, and
     * both that text and s are parsed with the same default-zone format, so the difference
     * compares the two wall-clock readings. If s cannot be parsed, the result is 0.
     */
    @SuppressLint("SimpleDateFormat")
    private static long getSeconds(String s) {
        Date now = new Date();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        formatter.setTimeZone(timeZone);
        String ts = formatter.format(now);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try {
            Date d1 = df.parse(ts);
            d2 = df.parse(s);
            diff = d1.getTime() - d2.getTime();
        } catch (Exception e) {
        }
        return diff;
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertToLocalTime(String utcDate) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        DateFormat formatter = new SimpleDateFormat(dateFormat);
        DateFormat formatter2 = new SimpleDateFormat(dateFormat);
        // Reads the input as GMT and writes the same instant in the device's default zone; input
        // that cannot be parsed yields "".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        formatter2.setTimeZone(TimeZone.getDefault());
        String s = "";
        try {
            Date d1 = formatter.parse(utcDate);
            s = formatter2.format(d1);

        } catch (Exception e) {
        }
        return s;

    }

    @SuppressLint("SimpleDateFormat")
    public static String convertToLocal(String utcDate) {
        String dateFormat = "yyyy-MM-dd";
        DateFormat formatter = new SimpleDateFormat(dateFormat);
        DateFormat formatter2 = new SimpleDateFormat(dateFormat);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        formatter2.setTimeZone(TimeZone.getDefault());
        String s = "";
        try {
            Date d1 = formatter.parse(utcDate);
            s = formatter2.format(d1);

        } catch (Exception e) {
        }
        return s;
    }

    public static String getDate(String time) {
        // Example: 90000 ms becomes 90 s, which falls in the minutes branch and gives 90 / 60 = 1
        // minute. A negative age counts as 1 second. The cutoffs are one minute, one hour, one
        // day, one week and 2419200 s, which is four weeks.
        long reTime = getSeconds(time) / 1000;
        if (reTime < 0)
            reTime = 1;
        String s;
        if (reTime < 60) {
            s = reTime + " 秒前";
        } else if (reTime < 3600) {
            long d = reTime / 60;
            if (d < 1)
                d = 1;
            s = d + " 分钟前";
        } else if (reTime < 86400) {
            long d = reTime / 3600;
            if (d < 1)
                d = 1;
            s = d + " 小时前";
        } else if (reTime < 604800) {
            long d = reTime / 86400;
            if (d < 1)
                d = 1;
            s = d + " 天前";
        } else if (reTime < 2419200) {
            long d = reTime / 604800;
            if (d < 1)
                d = 1;
            s = d + " 周前";
        } else {
            s = convertToLocal(time);
        }
        return s;
    }

}
