/*
 * Shows the calendar one week per page: each page is a WeekMonthView created with the view's
 * current selectedDate. When a page reports a picked date, the range listener, if set, gets the
 * picked date plus the page's first and last dates. The selection then goes to the base class
 * through updateDateSelected. setSelectedDate routes through setDateRange using the date's
 * milliseconds.
 */
package com.jalnerix.calendar.view

import android.content.Context
import android.util.AttributeSet
import com.jalnerix.calendar.base.BaseCalendarView
import com.jalnerix.calendar.base.BaseMonthView
import com.jalnerix.calendar.bean.DateInfo
import com.jalnerix.calendar.bean.ViewAttrs
import com.jalnerix.calendar.listener.OnDateSelectedListener
import com.jalnerix.calendar.view.month.WeekMonthView
import java.util.Calendar
import kotlin.Unit

/**
 * 周显示
 */
class WeekCalendarView(context: Context, attrs: AttributeSet) :
    BaseCalendarView(context, attrs) {

    // 监听周日期
    private var listener: ((view: BaseCalendarView, selectDate: DateInfo, startDate: DateInfo, endDate: DateInfo) -> Unit)? =
        null

    override fun createMonthView(
        position: Int,
        currentMonth: Calendar,
        viewAttrs: ViewAttrs
    ): BaseMonthView {
        return WeekMonthView(context, currentMonth, position, viewAttrs).also {
            // Starts each new page with the view's current selection, held in a new DateInfo built
            // by toDate.
            it.selectedDate = DateInfo().toDate(selectedDate)
            it.setOnDateSelectedListener(object : OnDateSelectedListener {
                override fun onDateSelected(dateInfo: DateInfo, changeMonth: Boolean, monthPosition: Int) {
                    // The !! requires the page's startDateItem and endDateItem to be set before
                    // any date is picked, or this throws. The listener runs before
                    // updateDateSelected.
                    listener?.invoke(this@WeekCalendarView, dateInfo, it.startDateItem?.date!!, it.endDateItem?.date!!)
                    updateDateSelected(dateInfo, changeMonth, monthPosition)
                }
            })
        }
    }

    // 设置周日期监听
    fun setOnDateRangeSelectedListener(listener: (view: BaseCalendarView, selectDate: DateInfo, startDate: DateInfo, endDate: DateInfo) -> Unit ) {
        // Only one listener is kept, so a later call replaces the earlier one.
        this.listener = listener
    }

    // 设置默认选中日期
    fun setSelectedDate(selectedDate: DateInfo) {
        // Only the selectedDate argument of setDateRange is passed, so the others keep their
        // defaults.
        setDateRange(selectedDate = selectedDate.timeInMillis())
    }
}
