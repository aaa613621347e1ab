/*
 * Builds each month page of a single-pick calendar as a plain BaseMonthView and sends every day
 * tap on that page back into the calendar's updateDateSelected. The tap keeps its flag for a
 * change of month and the position of the page it came from.
 */
package com.jalnerix.calendar.view

import android.content.Context
import android.util.AttributeSet

import com.jalnerix.calendar.base.BaseCalendarView
import com.jalnerix.calendar.base.BaseMonthView
import com.jalnerix.calendar.bean.DateInfo
import com.jalnerix.calendar.bean.ViewAttrs
import com.jalnerix.calendar.listener.OnDateSelectedListener

import java.util.Calendar

/**
 * A month calendar where one day is picked at a time.
 */
class SingleCalendarView(context: Context, attrs: AttributeSet?) : BaseCalendarView(context, attrs) {

    override fun createMonthView(position: Int, currentMonth: Calendar, viewAttrs: ViewAttrs): BaseMonthView {
        return BaseMonthView(context, currentMonth, position, viewAttrs).also {
            it.setOnDateSelectedListener(object : OnDateSelectedListener {
                override fun onDateSelected(dateInfo: DateInfo, changeMonth: Boolean, monthPosition: Int) {
                    // Each page gets its own listener, but all of them call back into this same
                    // calendar view.
                    updateDateSelected(dateInfo, changeMonth, monthPosition)
                }
            })
        }
    }
}
