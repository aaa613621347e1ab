/*
 * Builds a DatePickerView inside a plain Activity and configures it with a fixed range, 2020-03-15
 * to 2024-06-10, with cycling off. It checks the date its helper reports after an initial date,
 * clamping, a tap on the year wheel and a hidden day wheel. Every show() measures and lays out the
 * view, so the wheels have real sizes before touch events are sent.
 */
package com.obvalia.picker

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.obvalia.picker.configure.PickerOptions
import com.obvalia.picker.listener.ISelectTimeCallback
import com.obvalia.picker.view.DatePickerView
import com.obvalia.picker.view.WheelView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DatePickerViewTest {

    private lateinit var picker: DatePickerView
    /**
     * Counts select-change callbacks across one test; each test gets a new instance, so it starts
     * at 0.
     */
    private var changes = 0

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        picker = DatePickerView(activity)
        activity.setContentView(picker)
    }

    private fun calendar(year: Int, month: Int, day: Int): Calendar =
        Calendar.getInstance().apply { set(year, month - 1, day, 10, 0) }

    private fun show(year: Int, month: Int, day: Int, showDay: Boolean = true) {
        picker.setPickerOptions(
            PickerOptions.Builder()
                .setInitial(calendar(year, month, day))
                .setMinDate(calendar(2020, 3, 15))
                .setMaxDate(calendar(2024, 6, 10))
                .showDayWheel(showDay)
                .setCyclic(false)
                .setSelectChangeCallback(object : ISelectTimeCallback {
                    override fun onTimeSelectChanged() {
                        changes++
                    }
                })
                .build()
        )
        // Exactly 900 wide with unbounded height, followed by a layout, gives the wheels a height
        // for the tap position below.
        picker.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        picker.layout(0, 0, 900, picker.measuredHeight)
    }

    private fun wheel(id: Int): WheelView = picker.findViewById(id)!!

    @Test
    fun showsTheInitialDate() {
        show(2022, 2, 28)
        assertEquals("2022-02-28 00:00", picker.dateWheelHelper.getTime())
    }

    @Test
    fun aDateOutsideTheRangeIsBroughtInside() {
        show(2024, 12, 31)
        // 2024-12-31 is past the maximum, so the date is set back to 2024-06-10.
        assertEquals("2024-06-10 00:00", picker.dateWheelHelper.getTime())
    }

    @Test
    fun tappingTheNextYearTurnsTheWheelAndCutsMonthsAndDays() {
        show(2023, 8, 30)
        val year = wheel(R.id.picker_year)
        val time = SystemClock.uptimeMillis()
        // PickerOptions shows 3 items: the one below the middle is a third of the height lower.
        val y = year.height / 2f + year.height / 3f
        // The down and up events at the same point, 50 ms apart, make a tap on the item below the
        // middle, which is the next year.
        year.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, y, 0))
        year.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, y, 0))
        // A second of idle time lets the wheel finish turning and report the change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(1, changes)
        // 2023-08-30 becomes 2024, where the range ends in June, so the month is cut to 06 and the
        // day to 10, with exactly one change reported.
        assertEquals("2024-06-10 00:00", picker.dateWheelHelper.getTime())
    }

    @Test
    fun withoutTheDayWheelTheDayIsTheFirst() {
        show(2021, 7, 20, showDay = false)
        assertEquals(View.GONE, wheel(R.id.picker_day).visibility)
        // With the day wheel gone, the day falls back to 1: 2021-07-20 reads 2021-07-01.
        assertEquals("2021-07-01 00:00", picker.dateWheelHelper.getTime())
    }

    @Test
    fun aSingleBoundIsKeptOnlyWhenItIsADayBeyondTheOther() {
        val helper = picker.dateWheelHelper
        helper.setRangDate(null, calendar(1899, 1, 1))
        // Only an end bound of 1899-01-01 is given, yet 1950 with month index 0 and day 1 still
        // reads 1950-01-01, so that lone bound does not clamp the date.
        helper.setSolar(picker, 1950, 0, 1, true)
        assertEquals("1950-01-01 00:00", helper.getTime())
    }
}
