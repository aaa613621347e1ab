/*
 * Registers the module's routes, then opens the free-talk cancel link with teacher, student and
 * stamp segments and a requestcode query. It expects the reason page to start for result, with
 * each segment as a long extra. A link whose teacher segment is 0 should be refused and start
 * nothing.
 */
package cn.obvalia.junior.appointment.route

import android.app.Activity
import cn.obvalia.junior.appointment.cancel.CancelFreeTalkReasonActivity
import com.obvalia.router.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The free-talk cancel link, routed the way the schedule opens it. */
@RunWith(RobolectricTestRunner::class)
class JuniorAppointmentModuleTest {

    @Test
    fun freeTalkCancelOpensTheReasonPageForResultOnlyWithAllIds() {
        // The links below are opened only after preInitialize, and the test relies on that call to
        // make the route known to Route.
        JuniorAppointmentModule().preInitialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertTrue(Route.instance().openUrl(activity, "/reserve/cancel/freetalk/11/22/1700000000?requestcode=7"))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CancelFreeTalkReasonActivity::class.java.name, started.intent.component?.className)
        assertEquals(7, started.requestCode)
        assertEquals(11L, started.intent.getLongExtra("teacher_id", 0))
        assertEquals(22L, started.intent.getLongExtra("student_id", 0))
        assertEquals(1700000000L, started.intent.getLongExtra("stamp", 0))

        assertFalse(Route.instance().openUrl(activity, "/reserve/cancel/freetalk/0/22/1700000000"))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
