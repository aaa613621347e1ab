package com.jalnerix.calendar.bean

import java.util.Calendar

/**
 * One day of the calendar: year, month (1 to 12) and day of the month.
 */
data class DateInfo(var year: Int = 0, var month: Int = 0, var day: Int = 0) {

    /** This day, from a time in milliseconds (device time zone). */
    fun toDate(millis: Long): DateInfo {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH) + 1
        day = calendar.get(Calendar.DAY_OF_MONTH)
        return this
    }

    /** The start of this day in milliseconds. */
    fun timeInMillis(): Long {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, day)
        return calendar.timeInMillis
    }
}
