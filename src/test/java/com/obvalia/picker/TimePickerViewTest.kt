/*
 * Configures a TimePickerView over a range from 2024-03-10 09:30 to 2024-03-20 18:00. It checks
 * the time its helper reports for 24-hour and 12-hour wheels, with and without half-hour slots.
 */
package com.obvalia.picker

import android.app.Activity
import com.obvalia.picker.configure.PickerOptions
import com.obvalia.picker.view.TimePickerView
import com.obvalia.utils.ContextUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimePickerViewTest {

    private lateinit var picker: TimePickerView

    @Before
    fun setUp() {
        // The default zone is fixed to UTC, so the calendars built here and the formatted time
        // agree whatever zone the machine uses.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContextUtil.init(activity.application)
        picker = TimePickerView(activity)
        activity.setContentView(picker)
    }

    private fun calendar(day: Int, hour: Int, minute: Int): Calendar =
        Calendar.getInstance().apply { set(2024, Calendar.MARCH, day, hour, minute) }

    private fun show(
        showHalfHour: Boolean,
        initial: Calendar = calendar(12, 14, 25),
        min: Calendar = calendar(10, 9, 30),
        is24Hour: Boolean = true
    ) {
        // Only the options change per test; the maximum stays 2024-03-20 18:00.
        picker.setPickerOptions(
            PickerOptions.Builder()
                .setInitial(initial)
                .setMinDate(min)
                .setMaxDate(calendar(20, 18, 0))
                .is24Hour(is24Hour)
                .showHalfHour(showHalfHour)
                .build()
        )
    }

    @Test
    fun showsTheInitialTime() {
        show(showHalfHour = false)
        // Without half-hour slots, the minute is kept as given: 14:25.
        assertEquals("2024-03-12 14:25", picker.dateWheelHelper.getTime())
    }

    @Test
    fun halfHourSlotsStartOnTheHourInAWholeHourZone() {
        show(showHalfHour = true)
        // With half-hour slots, 14:25 is shown as the 14:00 slot.
        assertEquals("2024-03-12 14:00", picker.dateWheelHelper.getTime())
    }

    @Test
    fun aTwelveHourPickerStartingInTheAfternoonOpensAtItsInitialHour() {
        // The hour wheel runs from the start hour's 12-hour value (3 PM) to 11 PM.
        show(showHalfHour = false, initial = calendar(12, 15, 20), min = calendar(12, 15, 20), is24Hour = false)
        assertEquals("2024-03-12 15:20", picker.dateWheelHelper.getTime())
    }

    @Test
    fun aTwelveHourPickerOpensAtNoonAsNoon() {
        show(showHalfHour = false, initial = calendar(12, 12, 20), is24Hour = false)
        // In a 12-hour picker, 12:20 reads back as 12:20, not 00:20.
        assertEquals("2024-03-12 12:20", picker.dateWheelHelper.getTime())
    }

    @Test
    fun halfHourSlotsOnTheStartDayStartOnTheHourPastTheStartHour() {
        show(showHalfHour = true, min = calendar(12, 9, 10))
        // A start of 09:10 on the same day still opens at 14:00 for an initial time of 14:25.
        assertEquals("2024-03-12 14:00", picker.dateWheelHelper.getTime())
    }
}
