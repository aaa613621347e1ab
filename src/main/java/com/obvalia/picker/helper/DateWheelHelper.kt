package com.obvalia.picker.helper

import android.view.View
import com.obvalia.picker.R
import com.obvalia.picker.adapter.NumericWheelAdapter
import com.obvalia.picker.view.WheelView
import java.util.Calendar
import java.util.Locale

/**
 * Year, month and day wheels kept inside the range: the months of the first and last year and the
 * days of the first and last month are cut to it. Months on the wheels are 1-based.
 */
class DateWheelHelper : BaseWheelHelper() {

    private lateinit var mWvYear: WheelView
    private lateinit var mWvMonth: WheelView
    private lateinit var mWvDay: WheelView
    private var mShowDayWheel = true

    /**
     * month is 0-based, as Calendar.MONTH gives it. Without the day wheel the day is always 1.
     * Needs the range (setRangDate) set before.
     */
    fun setSolar(view: View, year: Int, month: Int, day: Int, showDayWheel: Boolean) {
        mShowDayWheel = showDayWheel
        mWvYear = view.findViewById<View>(R.id.picker_year) as WheelView
        mWvMonth = view.findViewById<View>(R.id.picker_month) as WheelView
        mWvDay = view.findViewById<View>(R.id.picker_day) as WheelView
        mWvList.add(mWvYear)
        mWvList.add(mWvMonth)
        mWvList.add(mWvDay)
        mWvDay.visibility = if (showDayWheel) View.VISIBLE else View.GONE

        mWvYear.adapter = NumericWheelAdapter(startYear, endYear)
        mWvYear.currentItem = year.coerceIn(startYear, endYear) - startYear
        fillMonths(month + 1)
        fillDays(day)

        mWvYear.setOnItemSelectedListener {
            fillMonths(selected(mWvMonth))
            fillDays(selected(mWvDay))
            mSelectChangeCallback?.onTimeSelectChanged()
        }
        mWvMonth.setOnItemSelectedListener {
            fillDays(selected(mWvDay))
            mSelectChangeCallback?.onTimeSelectChanged()
        }
        mWvDay.setOnItemSelectedListener { mSelectChangeCallback?.onTimeSelectChanged() }
    }

    private fun selected(wheel: WheelView): Int = wheel.adapter.getItem(wheel.currentItem) as Int

    /**
     * Sets the months the selected year allows and selects month (1-based), or the nearest one.
     */
    private fun fillMonths(month: Int) {
        val year = selected(mWvYear)
        val first = if (year == startYear) startMonth.coerceIn(1, 12) else 1
        val last = if (year == endYear) endMonth.coerceIn(first, 12) else 12
        mWvMonth.adapter = NumericWheelAdapter(first, last)
        mWvMonth.currentItem = month.coerceIn(first, last) - first
    }

    /**
     * Sets the days the selected month allows and selects day, or the nearest one.
     */
    private fun fillDays(day: Int) {
        val year = selected(mWvYear)
        val month = selected(mWvMonth)
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year, month - 1, 1)
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val first = if (year == startYear && month == startMonth) startDay.coerceIn(1, days) else 1
        val last = if (year == endYear && month == endMonth) endDay.coerceIn(first, days) else days
        mWvDay.adapter = NumericWheelAdapter(first, last)
        mWvDay.currentItem = day.coerceIn(first, last) - first
    }

    /**
     * The chosen date as "yyyy-MM-dd 00:00".
     */
    override fun getTime(): String {
        val day = if (mShowDayWheel) selected(mWvDay) else 1
        return String.format(Locale.US, "%04d-%02d-%02d 00:00", selected(mWvYear), selected(mWvMonth), day)
    }
}
