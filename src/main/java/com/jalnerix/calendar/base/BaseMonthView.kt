/*
 * Lays out one page of day cells in rows of seven under a vertical LinearLayout. Each day cell is
 * enabled only when it falls within the page's minDate and maxDate, and setting selectedDate
 * rebuilds the page. render takes the ordered days from days(), which subclasses may override, and
 * builds one cell per entry. A tap on an enabled day selects it and tells the listener the day and
 * this page's position.
 */
package com.jalnerix.calendar.base

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.jalnerix.calendar.bean.DateInfo
import com.jalnerix.calendar.bean.ViewAttrs
import com.jalnerix.calendar.listener.OnDateSelectedListener

import java.util.Calendar

/**
 * The days of one page (a month by default) in rows of seven, Sunday first. Days outside
 * [minDate, maxDate] are shown but can't be picked.
 */
open class BaseMonthView(
    context: Context,
    val currentMonth: Calendar,
    val position: Int,
    val viewAttrs: ViewAttrs
) : LinearLayout(context) {

    /**
     * A shown day paired with whether it can be picked.
     */
    class DateItem(val date: DateInfo, val enabled: Boolean)

    /**
     * Every assignment rebuilds all the cells, including the one made by a tap.
     */
    var selectedDate: DateInfo? = null
        set(value) {
            field = value
            render()
        }
    /**
     * With these defaults every day can be picked.
     */
    var minDate: Long = 0L
    var maxDate: Long = Long.MAX_VALUE
    /**
     * The first and last shown days after a render, null before the first one.
     */
    var startDateItem: DateItem? = null
        protected set
    var endDateItem: DateItem? = null
        protected set

    private var listener: OnDateSelectedListener? = null

    init {
        orientation = VERTICAL
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    /** The days this page shows, in order; a leading null fills the week before the 1st. */
    protected open fun days(): List<DateInfo?> {
        val first = currentMonth.clone() as Calendar
        first.set(Calendar.DAY_OF_MONTH, 1)
        // With Sunday first, e.g. a 1st on Wednesday (DAY_OF_WEEK 4 minus SUNDAY 1) gives 3
        // leading blanks.
        val lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        // The month's real length, e.g. 29 for February in a leap year.
        val count = first.getActualMaximum(Calendar.DAY_OF_MONTH)
        val year = first.get(Calendar.YEAR)
        val month = first.get(Calendar.MONTH) + 1
        return List(lead) { null } + (1..count).map { DateInfo(year, month, it) }
    }

    fun render() {
        removeAllViews()
        val days = days()
        // minDate is moved back to the start of its day so that day itself stays pickable; maxDate
        // is compared as given.
        val items = days.filterNotNull().map { DateItem(it, it.timeInMillis() in dayStart(minDate)..maxDate) }
        startDateItem = items.firstOrNull()
        endDateItem = items.lastOrNull()
        // The cell height is set in dp and converted to pixels.
        val height = (viewAttrs.cellHeightDp * resources.displayMetrics.density).toInt()
        var row: LinearLayout? = null
        days.forEachIndexed { index, date ->
            if (index % 7 == 0) {
                row = LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, height)) }
            }
            val cell = TextView(context)
            cell.gravity = Gravity.CENTER
            if (date != null) {
                // The day's item is found by equality with the shown day.
                val item = items.first { it.date == date }
                cell.text = date.day.toString()
                cell.isEnabled = item.enabled
                if (date == selectedDate) {
                    cell.setTextColor(viewAttrs.selectedTextColor)
                    cell.background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(viewAttrs.selectedBackgroundColor)
                    }
                } else {
                    cell.setTextColor(if (item.enabled) viewAttrs.textColor else viewAttrs.disabledTextColor)
                }
                if (item.enabled) {
                    cell.setOnClickListener {
                        // Selecting rebuilds the page before the listener hears of it; changeMonth
                        // is always false from here.
                        selectedDate = date
                        listener?.onDateSelected(date, false, position)
                    }
                }
            }
            row!!.addView(cell, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    /**
     * Values of 0 or less come back unchanged, so a zero minDate still means no lower limit.
     */
    private fun dayStart(millis: Long): Long = if (millis <= 0L) millis else DateInfo().toDate(millis).timeInMillis()
}
