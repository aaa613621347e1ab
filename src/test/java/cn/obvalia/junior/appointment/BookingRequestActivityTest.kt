/*
 * Runs BookingRequestActivity from its route against a local server and works through its view
 * model. The first list reply is joined with ext.users to name the teacher. setStatusFilter
 * triggers a new list request that carries status_filter. cancelBookingRequest publishes the
 * cancelled id once the cancel reply has arrived. Each step waits by idling the main looper and
 * polling.
 */
package cn.obvalia.junior.appointment

import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The booking requests a student sent: listed with their teachers, filtered by tab, cancellable. */
@RunWith(RobolectricTestRunner::class)
class BookingRequestActivityTest {

    /**
     * Idles the main looper and polls up to 200 times with 20 ms sleeps, returning without failure
     * on timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun requestsShowTheirTeachersAndOneCanBeCancelled() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        val list = "/klian/kidapi/ugc/curriculum/classroom/booking/request/student/list"
        // Request 41 has teaid 3, which is matched by uid against ext.users to give teacherName.
        api.reply(list, "{\"ret\":0,\"ent\":{\"items\":[{\"id\":41,\"teaid\":3,\"stamp\":1700000000,\"status\":0}]}," +
                "\"ext\":{\"users\":[{\"uid\":3,\"name\":\"Ms Lee\",\"avatar\":\"lee.png\"}]}}")
        api.reply("/klian/kidapi/ugc/curriculum/classroom/booking/request/cancel", "{\"ret\":0}")

        val postcard = ARouter.getInstance().build("/junior_appointment/request/appointment/list/activity")
        // completion fills in the destination class, which the Intent needs.
        LogisticsCenter.completion(postcard)
        val activity = Robolectric.buildActivity(BookingRequestActivity::class.java,
            Intent(app, postcard.destination)).setup().get()
        val model = activity.viewModel
        // Waits for the first list reply to be parsed into items.
        waitFor { model.items.value.items.isNotEmpty() }

        val request = model.items.value.items.single()
        assertEquals(41L, request.id)
        assertEquals("Ms Lee", request.teacherName)

        model.setStatusFilter(2)
        // The first load makes one list request and the filter change makes a second, so at least
        // two are expected.
        waitFor { api.requests().count { it.path == list } >= 2 }
        // The filter value 2 must be sent unchanged as status_filter.
        assertEquals(2, JSONObject(api.requests().last { it.path == list }.body).getInt("status_filter"))

        model.cancelBookingRequest(41L)
        // The value stays null until the cancel reply is handled, and then holds the cancelled id.
        waitFor { model.cancelBookingRequest.value != null }
        assertEquals(41L, model.cancelBookingRequest.value)
        api.close()
    }
}
