package com.obvalia.picker

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.obvalia.picker.listener.ISelectTimeCallback
import com.obvalia.picker.helper.DateWheelHelper
import com.obvalia.picker.view.WheelView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateWheelHelperTest {

    private lateinit var root: View
    private val helper = DateWheelHelper()
    private var changes = 0

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val row = LinearLayout(activity)
        for (id in listOf(R.id.picker_year, R.id.picker_month, R.id.picker_day)) {
            row.addView(WheelView(activity).also { it.id = id }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        }
        activity.setContentView(row)
        root = row
    }

    private fun calendar(year: Int, month: Int, day: Int): Calendar =
        Calendar.getInstance().apply { set(year, month - 1, day, 10, 0) }

    private fun show(year: Int, month: Int, day: Int, showDay: Boolean = true) {
        helper.setRangDate(calendar(2020, 3, 15), calendar(2024, 6, 10))
        helper.setSolar(root, year, month - 1, day, showDay)
        helper.setSelectChangeCallback(object : ISelectTimeCallback {
            override fun onTimeSelectChanged() {
                changes++
            }
        })
        root.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        root.layout(0, 0, 900, root.measuredHeight)
    }

    private fun wheel(id: Int): WheelView = root.findViewById(id)!!

    private fun tap(view: View, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    fun getTimeGivesTheInitialDate() {
        show(2022, 2, 28)
        assertEquals("2022-02-28 00:00", helper.getTime())
    }

    @Test
    fun aDateOutsideTheRangeIsBroughtInside() {
        show(2024, 12, 31)
        assertEquals("2024-06-10 00:00", helper.getTime())
        show(2019, 1, 1)
        assertEquals("2020-03-15 00:00", helper.getTime())
    }

    @Test
    fun tappingTheNextYearTurnsTheWheelAndCutsTheDays() {
        show(2023, 6, 30)
        val year = wheel(R.id.picker_year)
        // The item below the middle one.
        tap(year, year.height / 2f + year.height / 5f)

        assertEquals(1, changes)
        assertEquals("2024-06-10 00:00", helper.getTime())
    }

    @Test
    fun withoutTheDayWheelTheDayIsTheFirst() {
        show(2021, 7, 20, showDay = false)
        assertEquals(View.GONE, wheel(R.id.picker_day).visibility)
        assertEquals("2021-07-01 00:00", helper.getTime())
    }

    @Test
    fun aSingleBoundIsKeptOnlyWhenItIsADayBeyondTheOther() {
        helper.setRangDate(null, calendar(1899, 1, 1))
        helper.setSolar(root, 1950, 0, 1, true)
        assertEquals("1950-01-01 00:00", helper.getTime())
    }
}
