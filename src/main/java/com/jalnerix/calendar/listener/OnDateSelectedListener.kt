package com.jalnerix.calendar.listener

import com.jalnerix.calendar.bean.DateInfo

/** A day was tapped in a month view. */
interface OnDateSelectedListener {
    fun onDateSelected(dateInfo: DateInfo, changeMonth: Boolean, monthPosition: Int)
}
