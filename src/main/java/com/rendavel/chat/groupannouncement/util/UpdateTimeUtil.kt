/*
 * Turns an update time in seconds into a localized label. Today and yesterday each get their own
 * string resource with an HH:mm time, and older times get an MM-dd HH:mm date. Days are matched by
 * year and day-of-year in the device's default time zone, and yesterday is found by moving a copy
 * of now back one day.
 */
package com.rendavel.chat.groupannouncement.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rendavel.chat.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 格式化更新时间（参数单位为秒）
 * 同一天、昨天、其他日期分别使用不同的字符串资源
 * 其他日期按 "MM-dd HH:mm" 格式显示
 */
@Composable
fun formatUpdateTime(timeSeconds: Long): String {
    val calendar = Calendar.getInstance()
    // Seconds to milliseconds, e.g. 90 becomes 90000.
    calendar.timeInMillis = timeSeconds * 1000

    val today = Calendar.getInstance()

    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    val timeStr = timeFormat.format(calendar.time)

    return when {
        isSameDay(calendar, today) -> {
            stringResource(R.string.announcement_updated_today, timeStr)
        }
        isYesterday(calendar, today) -> {
            stringResource(R.string.announcement_updated_yesterday, timeStr)
        }
        else -> {
            val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            stringResource(R.string.announcement_updated_date, dateFormat.format(calendar.time))
        }
    }
}

private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
}

private fun isYesterday(cal1: Calendar, cal2: Calendar): Boolean {
    val yesterday = Calendar.getInstance()
    yesterday.timeInMillis = cal2.timeInMillis
    // Calendar.add rolls over the year, so on the first day of a year yesterday lands on the
    // previous year's last day.
    yesterday.add(Calendar.DAY_OF_YEAR, -1)
    return isSameDay(cal1, yesterday)
}
