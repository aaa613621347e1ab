package cn.obvalia.junior.appointment.timepicker

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.jalnerix.calendar.view.SingleCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** The booking time picker: the slots of the first bookable day, another day's slots, and the booking type's tip. */
@RunWith(RobolectricTestRunner::class)
class AppointmentTimePickerActivityTest {

    private fun cells(v: View): List<TextView> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { cells(v.getChildAt(it)) }
        is TextView -> listOf(v)
        else -> emptyList()
    }

    @Test
    fun aDayShowsItsSlotsAndTheTypeSetsTheTip() {
        AppUnderTest.server().close()
        ARouter.getInstance().build("/junior_appointment/activity/time_select").withLong("courseId", 5L).navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        ShadowLooper.idleMainLooper()
        val slots = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val firstDay = slots.adapter!!.itemCount
        assertTrue(firstDay in 1..48)
        assertTrue(generateSequence((activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.toList()) { l -> l.flatMap { it.childFragmentManager.fragments }.takeIf { it.isNotEmpty() } }.flatten().any { it is AppointmentTimePickerFragment })

        // Any later day lists every half hour.
        val calendar = activity.findViewById<SingleCalendarView>(R.id.calendarView)
        val days = { cells(calendar).filter { it.isEnabled && it.text.toString().toIntOrNull() != null } }
        // A day between the first and the last bookable one; near a month's end it is on the next page.
        if (days().size < 3) {
            activity.findViewById<View>(R.id.e1).performClick()
            days()[0].performClick()
        } else {
            days()[1].performClick()
        }
        assertEquals(48, slots.adapter!!.itemCount)

        activity.findViewById<View>(R.id.textSingleAppointment).performClick()
        assertEquals(activity.getString(R.string.o1), activity.findViewById<TextView>(R.id.textAppointmentTip).text.toString())
        activity.findViewById<View>(R.id.textFixAppointment).performClick()
        assertEquals(activity.getString(R.string.c0), activity.findViewById<TextView>(R.id.textAppointmentTip).text.toString())

        // The day's first slot, 00:00, is a time too: Next goes on to the teacher list at that time.
        slots.measure(0, 0); slots.layout(0, 0, 1080, 1920)
        slots.getChildAt(0).performClick()
        activity.findViewById<View>(R.id.textNext).performClick()
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals("cn.obvalia.junior.appointment.selectteacher.OfficialCourseSelectTeacherNewActivity", next.component!!.className)
    }
}
