/*
 * Static wrappers over com.obvalia.utils.TimeUtil, called by their full name because that class
 * shares this one's simple name. The results, zones and rounding are that class's. Only formatTime
 * fixes a pattern of its own, and dayDiff drops the sign.
 */
package cn.cydevex.util;

import java.util.Date;

/** Time helpers of com.obvalia.utils.TimeUtil, and the device's time zone for the screens. */
public final class TimeUtil {

    /**
     * No instances: every member is static.
     */
    private TimeUtil() {
    }

    public static String formatTime(long millis) {
        // The pattern is fixed here; callers needing another pattern must call the library method
        // directly.
        return com.obvalia.utils.TimeUtil.formatTime(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatDateTime(long millis) {
        return com.obvalia.utils.TimeUtil.formatDateTime(millis);
    }

    public static long daysBetween(long start, long end) {
        return com.obvalia.utils.TimeUtil.daysBetween(start, end);
    }

    /** Whole days between two moments, whichever comes first. */
    public static long dayDiff(long first, long second) {
        // Math.abs removes whatever sign daysBetween gives for the order of its arguments, so
        // dayDiff(a, b) equals dayDiff(b, a).
        return Math.abs(com.obvalia.utils.TimeUtil.daysBetween(first, second));
    }

    public static long minutesBetween(long first, long second) {
        return com.obvalia.utils.TimeUtil.minutesBetween(first, second);
    }

    public static long getInterval(long first, long second) {
        return com.obvalia.utils.TimeUtil.getInterval(first, second);
    }

    public static int getWeekday(long millis) {
        return com.obvalia.utils.TimeUtil.getWeekday(millis);
    }

    public static boolean isSameDay(long first, long second) {
        return com.obvalia.utils.TimeUtil.isSameDay(first, second);
    }

    public static Date toDate(long millis) {
        return com.obvalia.utils.TimeUtil.toDate(millis);
    }

    public static Date toDay(long millis) {
        return com.obvalia.utils.TimeUtil.toDay(millis);
    }

    /** The device zone as "GMT+08:00". */
    public static String currentTimeZone() {
        return com.obvalia.utils.TimeUtil.getTimeZone();
    }

    public static String getTimeZoneDisplay() {
        // A second name for currentTimeZone.
        return currentTimeZone();
    }
}
