/*
 * Opens the teacher-appointment route through RouterConstants.openUrl with a Param of member, kid,
 * purchased id, sell type and tip. It then checks that the started activity is
 * OtherScheduleTableActivity and that each value arrives in the OtherScheduleTableOption passed
 * under the option extra.
 */
package cn.obvalia.junior.appointment.component

import androidx.fragment.app.FragmentActivity
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.base.appointment.schedule.OtherScheduleTableActivity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest

/** Booking with a given teacher opens that teacher's schedule table for the course, with the tip to show. */
@RunWith(RobolectricTestRunner::class)
class AppointmentTeacherServiceImplTest {

    @Test
    fun aTeacherOpensTheirScheduleTableForTheCourse() {
        AppUnderTest.server().close()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The assertions below pair these keys with option fields: user_info with servicer, kid
        // with courseId, purchased_id with purchasedId, stype with sellType and tip with
        // alertMessage.
        val param = Param().apply {
            put("user_info", MemberInfo(7L))
            put("kid", 5L)
            put("purchased_id", 6L)
            put("stype", 2)
            put("tip", "Two lessons left")
        }

        val result = RouterConstants.openUrl(activity, "/junior_appointment/appoint/teacher", param)
        val started = AppUnderTest.nextStartedActivity()

        assertTrue(result.result)
        assertEquals(OtherScheduleTableActivity::class.java.name, started.component!!.className)
        // The option is read back through getSerializableExtra, so this cast holds only while
        // OtherScheduleTableOption stays Serializable.
        val option = started.getSerializableExtra("option") as OtherScheduleTableOption
        assertEquals(7L, option.servicer!!.id())
        assertEquals(5L, option.courseId)
        assertEquals(6L, option.purchasedId)
        assertEquals(2, option.sellType)
        assertEquals("Two lessons left", option.alertMessage)
    }
}
