/*
 * Yields millisecond bounds of a booking window measured from the current clock, recomputed on
 * every read or call.
 */
package cn.obvalia.junior.appointment.utils

import com.obvalia.talk.baseservice.course.KidDefinition
import java.util.Calendar

object AppointmentTimeUtil {

    val endTime: Long
        get() {
            val calendar = Calendar.getInstance()
            // Fourteen days out: 2 * 7 * 86,400,000 = 1,209,600,000 ms past now.
            return calendar.timeInMillis + 2 * 7 * Constants.DAY_MILL_SECONDS
        }

    fun getStartTime(kid: Long): Long {
        val calendar = Calendar.getInstance()
        // Course type 3 opens the window 24 hours from now; any other type opens it 3 hours from
        // now.
        return if (KidDefinition.getCourseType(kid) == 3) {
            calendar.timeInMillis + 24 * Constants.HOUR_MILL_SECONDS
        } else calendar.timeInMillis + 3 * Constants.HOUR_MILL_SECONDS
    }
}
