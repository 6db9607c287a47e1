/*
 * Formats the current time, the weekday name and second-based timestamps, and parses one fixed
 * pattern back to milliseconds. Each call builds a new default-locale formatter, so no formatter
 * is shared between calls.
 */
package com.welnoto.gate.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。mills2String* 的参数都是平台给的秒级时间戳（UserInfoModel.ts、ActionItem.ts、
 * LeaveModel 的各时间都是秒）
 */
public class TimeUtil {

    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String getWeek() {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array.
        return weeks[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String format(String pattern, long seconds) {
        // Multiplying seconds by 1000 gives the milliseconds Date expects, so 90 becomes 90000.
        // The text is in the device's time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** 秒 -> yyyy-MM-dd HH:mm:ss */
    public static String mills2String(long seconds) {
        return format("yyyy-MM-dd HH:mm:ss", seconds);
    }

    /** 秒 -> MM-dd HH:mm（出入记录） */
    public static String mills2StringIschool(long seconds) {
        return format("MM-dd HH:mm", seconds);
    }

    /** 秒 -> yyyy-MM-dd HH（后接“点”） */
    public static String mills2String2(long seconds) {
        return format("yyyy-MM-dd HH", seconds);
    }

    /** 秒 -> MM-dd */
    public static String mills2String3(long seconds) {
        return format("MM-dd", seconds);
    }

    /** "yyyy-MM-dd HH:mm:ss" -> 毫秒，无法解析时为 0 */
    public static long getVisitorLong(String time) {
        try {
            // Returns milliseconds, not seconds, so divide by 1000 before passing the result to
            // the mills2String methods. parse ignores any text after a full match.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
