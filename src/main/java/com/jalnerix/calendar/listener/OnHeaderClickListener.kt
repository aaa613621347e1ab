package com.jalnerix.calendar.listener

/** The header's arrows: show the month before or after. */
interface OnHeaderClickListener {
    fun prevMonth()
    fun nextMonth()
}
