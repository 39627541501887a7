/*
 * Formats second-based timestamps for chat display and tests whether two timestamps are more than
 * five minutes apart. Inputs are seconds and are multiplied by 1000 before use, because formatTime
 * passes milliseconds to Android's DateFormat. DateFormat formats in the device's default time
 * zone.
 */
package com.belbetro.jianduixiang.utils;

import android.text.format.DateFormat;

import com.belbetro.jianduixiang.db.ChatMessage;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * 聊天界面的时间显示
     */
    public static String formatRelativeTime(Long time) {
        // A null time throws NullPointerException on unboxing.
        time=time*1000L;
        Calendar currentCalendar = Calendar.getInstance();
        Calendar pastCalendar = Calendar.getInstance();
        pastCalendar.setTime(new Date(time));

        // Compares calendar fields in local time. A message from the last day of the previous year
        // therefore shows as yyyy-MM, even if it is only one day old.
        if (currentCalendar.get(Calendar.YEAR) == pastCalendar.get(Calendar.YEAR)) {
            if (currentCalendar.get(Calendar.MONTH) == pastCalendar.get(Calendar.MONTH)
                    && currentCalendar.get(Calendar.DAY_OF_MONTH) == pastCalendar.get(Calendar.DAY_OF_MONTH)) {
                // 同一天，显示时间
                return formatTime(time, "HH:mm");
            } else {
                // 不同天，显示月日
                return formatTime(time, "MM-dd");
            }
        } else {
            // 不同年，显示年月
            return formatTime(time, "yyyy-MM");
        }
    }

    /**
     * 将 秒 转换为日期格式
     * @param value
     * @return
     */
    public static String formatDate(Long value) {
        // Example: 86400 seconds becomes 1970-01-02 in UTC. The output depends on the device time
        // zone.
        return formatTime(value*1000L, "yyyy-MM-dd");
    }


    /**
     * 判断两个消息时间戳差是否超过5分钟
     * @param message1
     * @param message2
     * @return 如果时间差超过5分钟返回true，否则返回false
     */
    public static boolean isGapOver5Minutes(ChatMessage message1, ChatMessage message2) {
        // This compares getAddtime values with 300, which is five minutes only if those values are
        // seconds.
        final long fiveMinutes = 5 * 60;
        // The test is strict and signed: message1 must be more than 300 later than message2, and
        // the reverse order gives false.
        boolean isRepeatTime = message1.getAddtime() - message2.getAddtime() > fiveMinutes;
        return isRepeatTime;
    }

    /**
     * 判断两个时间是否相差超过5分钟
     * @param firstTime
     * @param secondTime
     * @return true为分钟差大于5分钟
     */
    public static boolean isOverFiveMinutesApart(Long firstTime, Long secondTime) {
        firstTime=firstTime*1000L;
        secondTime=secondTime*1000L;
        long timeDifferenceInMillis = firstTime - secondTime;
        // Integer division truncates. 359 seconds gives 5 minutes and false, and 360 seconds gives
        // 6 minutes and true.
        int timeDifferenceInSeconds = (int) (timeDifferenceInMillis / 1000);
        int timeDifferenceInMinutes = timeDifferenceInSeconds / 60;

        // 确保分钟数至少是1，即使秒数小于60也视为1分钟
        timeDifferenceInMinutes = Math.max(timeDifferenceInMinutes, 1);
        return timeDifferenceInMinutes > 5;
    }


    /**
     * @param milliSeconds
     * @param formatString 日期格式定义
     * @return
     */
    public static String formatTime(long milliSeconds, String formatString) {
        // The pattern letters are those of Android's DateFormat, for example HH:mm or yyyy-MM-dd.
        return (String) DateFormat.format(formatString, milliSeconds);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
