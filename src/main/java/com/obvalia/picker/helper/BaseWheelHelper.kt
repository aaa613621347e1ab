/*
 * Holds the shared state of a group of picker wheels: an inclusive start and end date-time, kept
 * as separate year, month, day, hour and minute fields plus derived epoch millis, and the list of
 * WheelView instances that subclasses fill. setRangDate checks and stores new bounds, then
 * initStartAndEndTime recomputes the millis, so the millis follow the fields only after that call.
 * Each styling setter from IPicker is forwarded to every wheel in mWvList, so it reaches only
 * wheels added before the call.
 */
package com.obvalia.picker.helper

import com.obvalia.picker.listener.IPicker
import com.obvalia.picker.listener.ISelectTimeCallback
import com.obvalia.picker.view.WheelView
import java.util.Calendar

abstract class BaseWheelHelper : IPicker {
    protected var startYear = DEFAULT_START_YEAR
    protected var endYear = DEFAULT_END_YEAR
    /**
     * Months are stored 1-based, unlike Calendar's 0-based MONTH: DEFAULT_START_MONTH 0 becomes 1
     * here, and DEFAULT_END_MONTH 11 becomes 12.
     */
    protected var startMonth: Int = DEFAULT_START_MONTH + 1
    protected var endMonth = DEFAULT_END_MONTH + 1
    protected var startDay = DEFAULT_START_DAY
    protected var endDay = DEFAULT_END_DAY
    protected var startHour = DEFAULT_START_HOUR
    protected var endHour = DEFAULT_END_HOUR
    protected var startMinute = DEFAULT_START_MINUTE
    protected var endMinute = DEFAULT_END_MINUTE
    /**
     * Epoch millis of the start and end bounds, derived from the fields by initStartAndEndTime.
     */
    protected var startTime: Long = 0
    protected var endTime: Long = 0
    /**
     * Epoch millis of the start day at hour 0, minute 0, ignoring startHour and startMinute.
     */
    protected var startTimeFor0: Long = 0
    protected var mWvList: MutableList<WheelView>
    protected var mSelectChangeCallback: ISelectTimeCallback? = null

    /**
     * Runs with the default bounds, so the millis are filled before any setRangDate call; mWvList
     * starts empty.
     */
    init {
        initStartAndEndTime()
        mWvList = ArrayList()
    }

    /**
     * Compares dates only, field by field: the end must fall on a later day than the start, so a
     * same-day range fails whatever the hours. Example: start 2020-03-05 with end 2020-03-05 gives
     * false, end 2020-03-06 gives true, and end 2020-02-28 gives false at the month test.
     */
    private fun checkStartEndDate(
        startYear: Int,
        startMonth: Int,
        startDay: Int,
        endYear: Int,
        endMonth: Int,
        endDay: Int
    ): Boolean {
        if (endYear < startYear) {
            return false
        } else if (endYear == startYear) {
            if (endMonth < startMonth) {
                return false
            } else if (endMonth == startMonth && endDay <= startDay) {
                return false
            }
        }
        return true
    }

    private fun initStartAndEndTime() {
        val startCalendar = Calendar.getInstance()
        // Kotlin's indexed set calls Calendar.set(year, month, day, hourOfDay, minute), with month
        // shifted back to 0-based; seconds and milliseconds are not set and keep the current
        // clock's values.
        startCalendar[startYear, startMonth - 1, startDay, startHour] = startMinute
        val startCalendarFor0 = Calendar.getInstance()
        startCalendarFor0[startYear, startMonth - 1, startDay, 0] = 0
        val endCalendar = Calendar.getInstance()
        endCalendar[endYear, endMonth - 1, endDay, endHour] = endMinute
        startTime = startCalendar.time.time
        startTimeFor0 = startCalendarFor0.time.time
        endTime = endCalendar.time.time
    }

    override fun isCenterLabel(isCenterLabel: Boolean) {
        // Like every forwarding setter here, this reaches only wheels already in mWvList and does
        // nothing while the list is empty.
        for (wv in mWvList) {
            wv.isCenterLabel(isCenterLabel)
        }
    }

    override fun setAlphaGradient(isAlphaGradient: Boolean) {
        for (wv in mWvList) {
            wv.setAlphaGradient(isAlphaGradient)
        }
    }

    fun setChangedListener(wv: WheelView?) {
        // The listener is attached only if a callback is already stored, so
        // setSelectChangeCallback must come first; the selected index is ignored.
        if (mSelectChangeCallback != null) {
            wv!!.setOnItemSelectedListener { index -> mSelectChangeCallback!!.onTimeSelectChanged() }
        }
    }

    override fun setContentTextSize(textSize: Float) {
        for (wv in mWvList) {
            wv.setTextSize(textSize)
        }
    }

    override fun setCyclic(cyclic: Boolean) {
        for (wv in mWvList) {
            wv.setCyclic(cyclic)
        }
    }

    override fun setDividerColor(dividerColor: Int) {
        for (wv in mWvList) {
            wv.setDividerColor(dividerColor)
        }
    }

    override fun setDividerType(dividerType: WheelView.DividerType?) {
        for (wv in mWvList) {
            wv.setDividerType(dividerType)
        }
    }

    override fun setDividerWidth(width: Float) {
        for (wv in mWvList) {
            wv.setDividerWidth(width)
        }
    }

    override fun setGravity(gravity: Int) {
        for (wv in mWvList) {
            wv.setGravity(gravity)
        }
    }

    override fun setItemsVisible(itemsVisibleCount: Int) {
        for (wv in mWvList) {
            wv.setItemsVisibleCount(itemsVisibleCount)
        }
    }

    override fun setLineSpacingMultiplier(lineSpacingMultiplier: Float) {
        for (wv in mWvList) {
            wv.setLineSpacingMultiplier(lineSpacingMultiplier)
        }
    }

    override fun setRangDate(startDate: Calendar?, endDate: Calendar?) {
        // Only end given: the new end is checked against the stored start, and if it is not on a
        // later day, every end field, hour and minute included, stays unchanged with no error.
        if (startDate == null && endDate != null) {
            val endYear = endDate[Calendar.YEAR]
            val endMonth = endDate[Calendar.MONTH] + 1
            val endDay = endDate[Calendar.DAY_OF_MONTH]

            val endHour = endDate[Calendar.HOUR_OF_DAY]
            val endMinute = endDate[Calendar.MINUTE]

            if (checkStartEndDate(startYear, this.startMonth, startDay, endYear, endMonth, endDay)) {
                this.endYear = endYear
                this.endMonth = endMonth
                this.endDay = endDay

                this.endHour = endHour
                this.endMinute = endMinute
            }
        } else if (startDate != null && endDate == null) {
            val startYear = startDate[Calendar.YEAR]
            val startMonth = startDate[Calendar.MONTH] + 1
            val startDay = startDate[Calendar.DAY_OF_MONTH]

            val startHour = startDate[Calendar.HOUR_OF_DAY]
            val startMinute = startDate[Calendar.MINUTE]

            if (checkStartEndDate(startYear, startMonth, startDay, endYear, this.endMonth, endDay)) {
                this.startYear = startYear
                this.startMonth = startMonth
                this.startDay = startDay

                this.startHour = startHour
                this.startMinute = startMinute
            }
        } else if (startDate != null && endDate != null) {
            startYear = startDate[Calendar.YEAR]
            this.endYear = endDate[Calendar.YEAR]
            startMonth = startDate[Calendar.MONTH] + 1
            this.endMonth = endDate[Calendar.MONTH] + 1
            startDay = startDate[Calendar.DAY_OF_MONTH]
            this.endDay = endDate[Calendar.DAY_OF_MONTH]

            startHour = startDate[Calendar.HOUR_OF_DAY]
            this.endHour = endDate[Calendar.HOUR_OF_DAY]
            startMinute = startDate[Calendar.MINUTE]
            this.endMinute = endDate[Calendar.MINUTE]
        }
        // Runs in every branch, even when nothing was stored, so the millis always match the
        // current fields.
        initStartAndEndTime()
    }

    fun setSelectChangeCallback(mSelectChangeCallback: ISelectTimeCallback?) {
        this.mSelectChangeCallback = mSelectChangeCallback
    }

    override fun setTextColorCenter(textColorCenter: Int) {
        for (wv in mWvList) {
            wv.setTextColorCenter(textColorCenter)
        }
    }

    override fun setTextColorOut(textColorOut: Int) {
        for (wv in mWvList) {
            wv.setTextColorOut(textColorOut)
        }
    }

    companion object {
        const val mDayTimeMillis: Long = 24 * 60 * 60 * 1000 // 一天对应的毫秒数
        const val DEFAULT_START_YEAR = 1900
        const val DEFAULT_END_YEAR = 2100
        const val DEFAULT_START_MONTH = 0
        const val DEFAULT_END_MONTH = 11
        const val DEFAULT_START_DAY = 1
        const val DEFAULT_END_DAY = 31

        const val DEFAULT_START_HOUR = 1
        const val DEFAULT_END_HOUR = 11
        const val DEFAULT_START_MINUTE = 1
        const val DEFAULT_END_MINUTE = 59
    }
}
