/*
 * Formats server times, which arrive as epoch timestamps in seconds, for display. Every path
 * multiplies the seconds by 1000 for Date or Calendar and formats in the device's default time
 * zone. String inputs go through Long.parseLong, and several names are aliases for the same
 * pattern.
 */
package com.belbetro.jianduixiang.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间的显示格式。接口里的时间都是秒级时间戳（字符串或 long），
 * 字符串不是数字时 Long.parseLong 抛出异常，由调用方处理。
 */
public class DateUtil {

    /**
     * 86,400 seconds, the unit for the hour, day and fifteen-day thresholds below.
     */
    private static final long DAY_SECONDS = 24 * 60 * 60;

    /**
     * 按 pattern 格式化秒级时间戳
     */
    public static String formatDate(long seconds, String pattern) {
        // Locale.CHINA fixes the formatting locale regardless of device language. A new formatter
        // is built per call, so no SimpleDateFormat instance is shared between callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    public static String formatTimestamp(long seconds, String pattern) {
        return formatDate(seconds, pattern);
    }

    /**
     * 例：2024-03-12 08:30
     */
    public static String formatTime(String seconds) {
        return formatDate(Long.parseLong(seconds), "yyyy-MM-dd HH:mm");
    }

    /**
     * 例：03-12
     */
    public static String formatMonthDay(String seconds) {
        return formatDate(Long.parseLong(seconds), "MM-dd");
    }

    public static String formatSecondsMonthDay(String seconds) {
        return formatMonthDay(seconds);
    }

    public static String formatMonthDayLogged(String seconds) {
        LogUtil.logDebug("DateUtil", "time=" + seconds);
        return formatMonthDay(seconds);
    }

    /**
     * 例：03-12 08:30
     */
    public static String formatMonthDayMinute(String seconds) {
        return formatDate(Long.parseLong(seconds), "MM-dd HH:mm");
    }

    public static String formatDayMinute(String seconds) {
        return formatMonthDayMinute(seconds);
    }

    /**
     * 今天显示 HH:mm，其他日期显示 MM-dd
     */
    public static String formatTodayOrDate(String seconds) {
        long time = Long.parseLong(seconds);
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time * 1000L);
        // Compares the year and day of year in the device zone, so 23:59 yesterday shows MM-dd
        // while 00:01 today shows HH:mm.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return formatDate(time, "HH:mm");
        }
        return formatDate(time, "MM-dd");
    }

    /**
     * 15 天内显示 刚刚 / x分钟前 / x小时前 / x天前，更早显示 yyyy-MM-dd
     */
    public static String formatWithinFifteenDays(String seconds) {
        long time = Long.parseLong(seconds);
        // Age in seconds; a timestamp in the future gives a negative value and so shows "刚刚".
        long diff = System.currentTimeMillis() / 1000L - time;
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        }
        if (diff < DAY_SECONDS) {
            // Integer division truncates: a diff of 7,500 s is 2 hours 5 minutes and shows "2小时前".
            return diff / (60 * 60) + "小时前";
        }
        // Exactly 15 days, 1,296,000 s, is not below the limit, so it falls through to a full
        // date.
        if (diff < 15 * DAY_SECONDS) {
            return diff / DAY_SECONDS + "天前";
        }
        return formatDate(time, "yyyy-MM-dd");
    }
}
