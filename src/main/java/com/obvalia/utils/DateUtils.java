package com.obvalia.utils;

/** Day arithmetic on epoch milliseconds, the same rules as TimeUtil. */
public final class DateUtils {
    private DateUtils() {
    }

    public static boolean isSameDay(long first, long second) {
        return TimeUtil.isSameDay(first, second);
    }

    public static long daysBetween(long start, long end) {
        return TimeUtil.daysBetween(start, end);
    }
}
