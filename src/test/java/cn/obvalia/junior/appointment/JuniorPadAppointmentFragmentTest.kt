/*
 * Opens the pad appointment fragment from its ARouter path inside a bare FragmentActivity, then
 * checks what the fragment's RecyclerView adapter holds. ApiStandIn answers two requests: the
 * paid-student query and the list of booked classes. open resets the paid-student checker's static
 * state, points DispatchCenter at the ApiStandIn host, registers both replies, attaches the
 * fragment and polls until the adapter has rows. The replies must be registered before the
 * fragment is added, and both tests only read the adapter once open returns.
 */
package cn.obvalia.junior.appointment

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The pad's class strip: a paying student's booked classes after the plan header, named by their course; others get the trial card. */
@RunWith(RobolectricTestRunner::class)
class JuniorPadAppointmentFragmentTest {

    /**
     * vip becomes the ssok flag of the paid-student reply. classes is spliced raw into the
     * classroominfos array, so an empty string yields an empty list.
     */
    private fun open(vip: Boolean, classes: String): RecyclerView {
        // the paid-student check answers from its last reply for 5 s: ask again
        SSLevelStudentChecker::class.java.getDeclaredField("lastSyncTime").apply { isAccessible = true }.setLong(null, 0L)
        // Both fields are set on null, so they are statics of the class and would carry their
        // values from one test into the next unless reset here.
        SSLevelStudentChecker::class.java.getDeclaredField("isQuerying").apply { isAccessible = true }.setBoolean(null, false)
        val api = ApiStandIn()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/ugc/curriculum/isbuy/officialkid", "{\"ret\":0,\"ssok\":$vip}")
        // The ext curriculums list maps kid 5 to the title Phonics. The first test's class also
        // uses kid 5, which is how its row shows Phonics as the course name.
        api.reply("/klian/reserve/my", "{\"ret\":0,\"ent\":{\"classroominfos\":[$classes]}," +
                "\"ext\":{\"curriculums\":[{\"id\":5,\"title\":\"Phonics\"}]}}")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/junior_appointment/junior/pad/fragment").navigation() as Fragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Polls up to 250 times, 20 ms apart (about 5 s), draining the main looper each pass so
        // posted callbacks run. It stops early once the adapter reports any row, and returns the
        // list on timeout too, leaving the asserts to fail.
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(20)
        }
        return list
    }

    @Test
    fun aPayingStudentSeesThePlanHeaderAndEachBookedClass() {
        val list = open(true, "{\"lessonid\":9,\"stamp\":1900000000,\"kid\":5,\"title\":\"Unit 3\"}")
        // Two rows: the plan header at position 0 and the one booked class at position 1.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(JuniorPadAppointmentAdapter.ITEM_HEADER, list.adapter!!.getItemViewType(0))
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creating and binding row 1 by hand gives its item view without relying on the
        // RecyclerView having laid that row out.
        val row = adapter.onCreateViewHolder(list, adapter.getItemViewType(1))
        adapter.onBindViewHolder(row, 1)
        assertEquals("Phonics", row.itemView.findViewById<TextView>(R.id.tvCourseName).text.toString())
        assertEquals("Unit 3", row.itemView.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun withNoClassesAStudentWhoHasNotPaidGetsTheTrialCard() {
        // An empty class list and ssok false leave the trial card as the only row.
        val list = open(false, "")
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(JuniorPadAppointmentAdapter.ITEM_FREE_TRIAL, list.adapter!!.getItemViewType(0))
    }
}
