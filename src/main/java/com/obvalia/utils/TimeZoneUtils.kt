/*
 * Checks and formats epoch milliseconds in Asia/Shanghai time, and tells whether a zone id is one
 * of four Chinese zone ids, compared exactly as the runtime reports them.
 */
package com.obvalia.utils

import java.util.TimeZone

object TimeZoneUtils {
    fun isStamp8To24InChina(mills: Long): Boolean {
        val hour = TimeUtil.getHourOfDay(mills, TimeZone.getTimeZone("Asia/Shanghai"))
        // until excludes 24, so hours 8 to 23 pass; 07:59 gives hour 7 and fails.
        return hour in 8 until 24
    }

    fun generateBeiJingTime(mills: Long): String {
        return TimeUtil.format(
            mills,
                "yy-MM-dd HH:mm:ss",
            TimeZone.getTimeZone("Asia/Shanghai")
        )
    }

    fun isTimeZoneChina(timeZoneId: String): Boolean {
        val hongkong = TimeZone.getTimeZone("Asia/Hong_Kong").id
        val shanghai = TimeZone.getTimeZone("Asia/Shanghai").id
        val chongqing = TimeZone.getTimeZone("Asia/Chongqing").id
        val harbin = TimeZone.getTimeZone("Asia/Harbin").id

        return timeZoneId == shanghai || timeZoneId == chongqing || timeZoneId == harbin || timeZoneId == hongkong
    }
}
