package com.obvalia.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Time helpers on epoch milliseconds, in the device time zone unless one is given.
 */
object TimeUtil {
    const val DAY_MILLIS = 24 * 3600 * 1000L

    @JvmStatic
    fun format(mills: Long, pattern: String): String = format(mills, pattern, TimeZone.getDefault())

    @JvmStatic
    fun getTimeStr(mills: Long, pattern: String): String = format(mills, pattern)

    /** [mills] in [pattern] as seen in [timeZone]. */
    @JvmStatic
    fun format(mills: Long, pattern: String, timeZone: TimeZone): String {
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        sdf.timeZone = timeZone
        return sdf.format(Date(mills))
    }

    /** Hour of day (0-23) of [mills] in [timeZone]. */
    @JvmStatic
    fun getHourOfDay(mills: Long, timeZone: TimeZone): Int {
        val calendar = Calendar.getInstance(timeZone)
        calendar.timeInMillis = mills
        return calendar.get(Calendar.HOUR_OF_DAY)
    }

    @JvmStatic
    @JvmOverloads
    fun formatTime(mills: Long, pattern: String = "HH:mm"): String = format(mills, pattern)

    @JvmStatic
    fun formatDateTime(mills: Long): String = format(mills, "yyyy-MM-dd HH:mm")

    @JvmStatic
    fun formatDate(mills: Long): String = format(mills, "yyyy-MM-dd")

    @JvmStatic
    fun formatDate(date: Date): String = formatDate(date.time)

    /** The calendar's date as year, month and day joined by [separator]. */
    @JvmStatic
    fun formatDate(calendar: Calendar, separator: String): String =
        format(calendar.timeInMillis, "yyyy${separator}MM${separator}dd")

    /** The date of [mills] as year, month and day joined by [separator]. */
    @JvmStatic
    fun formatDate(mills: Long, separator: String): String =
        format(mills, "yyyy${separator}MM${separator}dd")

    @JvmStatic
    fun toDate(mills: Long): Date = Date(mills)

    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean = getDayStart(first) == getDayStart(second)

    @JvmStatic
    fun isSameYear(first: Long, second: Long): Boolean {
        val a = Calendar.getInstance().apply { timeInMillis = first }
        val b = Calendar.getInstance().apply { timeInMillis = second }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
    }

    /** Midnight at the start of the day holding [mills]. */
    @JvmStatic
    fun getDayStart(mills: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = mills
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    @JvmStatic
    fun getDayBeginning(mills: Long): Long = getDayStart(mills)

    /** Whole days between [start] and [end], whichever comes first (callers pass a deadline and now either way). */
    @JvmStatic
    fun daysBetween(start: Long, end: Long): Long = abs(end - start) / DAY_MILLIS

    /** Whole days between the two times, whichever comes first. */
    @JvmStatic
    fun diffInDays(first: Long, second: Long): Long = abs(second - first) / DAY_MILLIS

    /** Whole minutes between the two times, whichever comes first. */
    @JvmStatic
    fun minutesBetween(first: Long, second: Long): Long = abs(first - second) / 60_000L

    @JvmStatic
    fun getInterval(first: Long, second: Long): Long = minutesBetween(first, second)

    @JvmStatic
    fun getTimeInterval(first: Long, second: Long): Long = minutesBetween(first, second)

    /** Calendar.DAY_OF_WEEK of [mills] (Sunday = 1). */
    @JvmStatic
    fun getDayOfWeek(mills: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = mills
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    @JvmStatic
    fun getZoneOffsetSeconds(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000

    /** The device zone as "GMT+08:00". */
    @JvmStatic
    fun getTimeZone(): String {
        val offsetMinutes = getZoneOffsetSeconds() / 60
        val sign = if (offsetMinutes < 0) "-" else "+"
        return String.format(Locale.US, "GMT%s%02d:%02d", sign, abs(offsetMinutes) / 60, abs(offsetMinutes) % 60)
    }

    @JvmStatic
    fun getTimeZoneName(): String = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault())

    /** Whole days between [start] and [end], as an Int. */
    @JvmStatic
    fun getDaysBetween(start: Long, end: Long): Int = daysBetween(start, end).toInt()

    /** Calendar.DAY_OF_WEEK of [mills] (Sunday = 1). */
    @JvmStatic
    fun getWeekday(mills: Long): Int = getDayOfWeek(mills)

    /** A calendar in the device zone set to [mills]. */
    @JvmStatic
    fun toLocalTime(mills: Long): Calendar = Calendar.getInstance().apply { timeInMillis = mills }

    @JvmStatic
    fun hourOfDay(calendar: Calendar): Int = calendar.get(Calendar.HOUR_OF_DAY)

    /** A date at the start of the day holding [mills]. */
    @JvmStatic
    fun toDay(mills: Long): Date = Date(getDayStart(mills))

    /** Midnight of the day holding [mills]. */
    @JvmStatic
    fun referenceTime(mills: Long): Long = getDayStart(mills)

    /** Seconds from [first] to [second], whichever comes first. */
    @JvmStatic
    fun getDiff(first: Long, second: Long): Long = abs(second - first) / 1000L

    /** The device zone as "GMT+08:00". */
    @JvmStatic
    fun getTimeZoneText(): String = getTimeZone()

    private fun field(mills: Long, field: Int): Int = toLocalTime(mills).get(field)

    /** Calendar.MONTH of [mills] (0-11). */
    @JvmStatic
    fun getMonth(mills: Long): Int = field(mills, Calendar.MONTH)

    /** Day of the month of [mills]. */
    @JvmStatic
    fun getDayOfMonth(mills: Long): Int = field(mills, Calendar.DAY_OF_MONTH)
}
