/*
 * Supplies one wheel item per calendar day from startTime through endTime, counting both ends.
 * Each label is a month-specific format string filled with the day of month, followed by a weekday
 * name in parentheses. Both label arrays are read once from the application resources at
 * construction, so the context must be available before the adapter is created.
 */
package com.obvalia.picker.adapter

import com.obvalia.picker.R
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.TimeUtil

/**
 * ***************************************************
 *  @file       DayWeekAdapter
 *  @brief      处理天数对应的显示文字的格式化选择器的适配器类
 * ****************************************************
 */
class DayWeekAdapter(
    private val startTime: Long,
    private val endTime: Long
): WheelAdapter<String> {

    private val mMonthFormat: Array<String>
    private val mWeekDayList: Array<String>

    companion object {
        const val ONE_DAY_MILLIS = 1000L * 60 * 60 * 24
    }

    init {
        val context = ContextUtil.getContext()
        mMonthFormat = context.resources.getStringArray(R.array.a)
        mWeekDayList = context.resources.getStringArray(R.array.b)
    }

    override fun getItemsCount(): Int {
        // Whole days between the bounds plus one: an end exactly two days after the start gives 3
        // items, and a leftover partial day is dropped by the integer division.
        return ((endTime - startTime) / ONE_DAY_MILLIS + 1).toInt()
    }

    override fun getItem(index: Int): String {
        // index is promoted to Long before the multiply, so large indexes do not overflow Int.
        val curTime = startTime + index * ONE_DAY_MILLIS

        // A negative index gives an empty label instead of a date before startTime.
        return if (index >= 0) {
            val curMonth = TimeUtil.getMonth(curTime)
            val curDay = TimeUtil.getDayOfMonth(curTime)
            // week从周日算起，到周一为2，依次顺延，先减1
            val curWeek = TimeUtil.getDayOfWeek(curTime) - 1

            // The month value from TimeUtil is used directly as the index into the month format
            // array, so that array needs one entry per month value TimeUtil returns.
            String.format(mMonthFormat[curMonth], curDay) + '(' + mWeekDayList[curWeek] + ')'
        } else
            ""
    }

    override fun indexOf(o: String): Int {
        return 0
    }
}
