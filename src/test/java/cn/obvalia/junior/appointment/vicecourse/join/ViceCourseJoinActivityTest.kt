/*
 * Checks the vice-course join screen against a local ApiStandIn server, opening it with kid 5
 * through its resolved route. The screen asks for the unit's hold times and for the unit list. The
 * tests tap the time view, confirm in the dialog and read the body of the booking request. The
 * first test checks that the booked time and ids come from the get reply. The second opens the
 * unit picker from the list header, picks the second unit, waits for that unit's get request and
 * checks that the booking names it.
 */
package cn.obvalia.junior.appointment.vicecourse.join

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import stubs.api.ApiStandIn

/** Joining a vice course: the earliest free time is picked, and confirming books it. */
@RunWith(RobolectricTestRunner::class)
class ViceCourseJoinActivityTest {

    /**
     * Up to 1500 rounds of idling plus a 20 ms sleep, about 30 s of real time at most; returns
     * quietly on time-out.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 1500) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /** The join screen of course 5, opened on its route. */
    private fun openJoin(): ViceCourseJoinActivity {
        // kid 5 must reach the screen as an extra, which is why the postcard's extras are copied
        // into the Intent below.
        val postcard = ARouter.getInstance().build("/junior_appointment/vicecourse/join").withLong("kid", 5L)
        LogisticsCenter.completion(postcard)
        return Robolectric.buildActivity(ViceCourseJoinActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtras(postcard.extras)).setup().get()
    }

    @Test
    fun theEarliestFreeTimeIsBookedOnConfirm() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // the held time and the later one are not taken
        api.reply("/klian/kidapi/ugc/curriculm/record/lesson/canhold/get", "{\"ret\":0,\"ent\":{\"data\":{" +
                "\"secid\":12,\"kid\":5,\"title\":\"Science club\",\"intro\":\"Weekly\",\"holdtimes\":[" +
                "{\"stamp\":1700090000,\"ishold\":false},{\"stamp\":1700000000,\"ishold\":true}," +
                "{\"stamp\":1700003600,\"ishold\":false}]}}}")
        // The unit list is empty; this test uses only the unit from the get reply.
        api.reply("/klian/kidapi/ugc/curriculm/record/lesson/canhold/list", "{\"ret\":0,\"ent\":{\"data\":{\"items\":[]}}}")
        val book = "/klian/kidapi/ugc/curriculm/record/lesson/hlod/time"
        api.reply(book, "{\"ret\":0}")

        val activity = openJoin()
        // Both conditions must hold: the request has gone out and the loading view is gone. The ?.
        // makes a missing loading view count as not done.
        waitFor { api.requests().any { it.path.endsWith("/canhold/get") } && activity.findViewById<View>(R.id.loadingView)?.visibility == View.GONE }

        // Walks the fragment tree level by level: each step collects the children of every
        // fragment at the level before, and takeIf ends the sequence at the first empty level.
        assertTrue(generateSequence(activity.supportFragmentManager.fragments.toList()) { l -> l.flatMap { it.childFragmentManager.fragments }.takeIf { it.isNotEmpty() } }.flatten().any { it is ViceCourseJoinFragment })
        activity.findViewById<View>(R.id.timeView).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<TextView>(R.id.j2).performClick()
        waitFor { api.requests().any { it.path == book } }

        val sent = JSONObject(api.requests().last { it.path == book }.body)
        // Of the two stamps with ishold false, 1700003600 is earlier than 1700090000; 1700000000
        // is earlier still but has ishold true, so it is not picked.
        assertEquals(1700003600L, sent.getLong("stamp"))
        assertEquals(5L, sent.getLong("kid"))
        // 12 and 5 are the secid and kid from the get reply.
        assertEquals(12L, sent.getLong("secid"))
        api.close()
    }

    @Test
    fun theHeaderOpensTheUnitPickerAndThePickedUnitIsJoined() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        val get = "/klian/kidapi/ugc/curriculm/record/lesson/canhold/get"
        // Registers the get reply again for the given unit; the test relies on the latest call
        // deciding how the next get request is answered.
        fun held(secid: Int) = api.reply(get, "{\"ret\":0,\"ent\":{\"data\":{\"secid\":$secid,\"kid\":5,\"title\":\"Unit $secid\"," +
                "\"holdtimes\":[{\"stamp\":1700003600,\"ishold\":false}]}}}")
        held(12)
        api.reply("/klian/kidapi/ugc/curriculm/record/lesson/canhold/list", "{\"ret\":0,\"ent\":{\"data\":{\"items\":[" +
                "{\"secid\":12,\"kid\":5,\"title\":\"Unit 12\"},{\"secid\":13,\"kid\":5,\"title\":\"Unit 13\"}]}}}")
        val book = "/klian/kidapi/ugc/curriculm/record/lesson/hlod/time"
        api.reply(book, "{\"ret\":0}")
        val activity = openJoin()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // childCount above 0 means the header row is laid out and can take a tap.
        waitFor { api.requests().any { it.path.endsWith("/canhold/list") } && list.childCount > 0 }

        // The header opens the picker listing the units; the second one is picked.
        // (The picker opens once the unit list's reply has come; a tap before does nothing.)
        waitFor { list.getChildAt(0).performClick(); shadowOf(app).latestPopupWindow != null }
        val units = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        assertEquals(2, units.itemCount)
        // Set before the pick so that the get request sent for unit 13 is answered with unit 13.
        held(13)
        // The popup's list is never laid out, so a holder is made and bound to position 1 by hand.
        // list serves only as the parent for inflation, and view type 0 is used for the unit row.
        val second = units.createViewHolder(list, 0).also { units.bindViewHolder(it, 1) }.itemView
        // each unit row shows its title
        assertEquals("Unit 13", second.findViewById<TextView>(R.id.b).text.toString())
        second.performClick()
        // optLong gives 0 for a body without secid, so only a request for unit 13 ends the wait.
        waitFor { api.requests().any { it.path == get && JSONObject(it.body).optLong("secid") == 13L } }
        // Used with the next line as a fixed pause of 21 rounds of idling and 20 ms sleeps, so the
        // unit 13 reply can be applied before the time view is tapped.
        var idles = 0
        waitFor { ++idles > 20 }
        activity.findViewById<View>(R.id.timeView).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.j2).performClick()
        waitFor { api.requests().any { it.path == book } }
        assertEquals(13L, JSONObject(api.requests().last { it.path == book }.body).getLong("secid"))
        api.close()
    }
}
