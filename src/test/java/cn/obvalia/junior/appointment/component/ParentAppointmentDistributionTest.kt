/*
 * Calls the distribute route with a null context and a kid, teacher id and region. It expects the
 * route to report the link as not handled and to start no activity, which leaves the caller to
 * choose what to do next.
 */
package cn.obvalia.junior.appointment.component

import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest

/** The distribute path answers that a booking is not handed out directly, so callers go their own way. */
@RunWith(RobolectricTestRunner::class)
class ParentAppointmentDistributionTest {

    @Test
    fun aBookingIsNotDistributedDirectly() {
        AppUnderTest.server().close()
        val param = Param().apply {
            put("kid", 5L)
            put("teaid", 7L)
            put("teacherregion", 1)
        }

        val result = RouterConstants.openUrl(null, "/junior_appointment/appointment/distribute", param)

        // Both checks are needed, because a false result alone would not show that nothing was
        // launched on the side.
        assertFalse(result.result)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
