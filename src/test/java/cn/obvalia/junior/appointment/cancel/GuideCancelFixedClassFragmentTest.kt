/*
 * Drives JuniorCancelClassActivity through a cancel whose reply carries a weekly schedule. It
 * checks that the page stays open and shows GuideCancelFixedClassFragment instead of closing. The
 * shared AppUnderTest server answers the try request with one reason and the cancel request with
 * the schedule. The test picks that reason, confirms, and waits for tvFixedTime to appear. The
 * study-plan button must then start StudyPlanListActivity, read from AppUnderTest's record of
 * started activities.
 */
package cn.obvalia.junior.appointment.cancel

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.studyplan.ui.StudyPlanListActivity
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** When the server answers a cancel with the class's fixed weekly slot, the page guides to the study plan instead of closing. */
@RunWith(RobolectricTestRunner::class)
class GuideCancelFixedClassFragmentTest {

    /**
     * Runs pending main-looper work and checks done up to 200 times, 20 ms apart. On timeout it
     * returns quietly, so the asserts that follow report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun aFixedClassLeadsToItsStudyPlan() {
        val api = AppUnderTest.server()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/ugc/curriculum/classroom/v2/cancel/time/try", "{\"ret\":0,\"ent\":{\"tryst\":3," +
                "\"kid_title\":\"Phonics\",\"showreasons\":[{\"reasontype\":7,\"showreason\":\"Feeling ill\"}]}}")
        // The w, h and m schedule in the cancel reply is what separates this case from a plain
        // cancel that closes the page.
        api.reply("/klian/ugc/curriculum/classroom/cancel/time", "{\"ret\":0,\"schedule\":{\"w\":2,\"h\":18,\"m\":30}}")
        val postcard = ARouter.getInstance().build("/junior_appointment/cancel")
        LogisticsCenter.completion(postcard)
        val intent = Intent(app, postcard.destination).putExtra(JuniorCancelClassActivity.STAMP, 1700000000L)
        val activity = Robolectric.buildActivity(JuniorCancelClassActivity::class.java, intent).setup().get()
        val reasons = { activity.findViewById<RecyclerView>(R.id.rvReasons) }
        // One reason row means the try reply has been applied.
        waitFor { (reasons()?.adapter?.itemCount ?: 0) == 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = reasons().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = adapter.onCreateViewHolder(reasons(), adapter.getItemViewType(0))
        adapter.onBindViewHolder(row, 0)
        // Clicking b in the bound row picks the reason before confirm is pressed.
        row.itemView.findViewById<TextView>(R.id.b).performClick()
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        waitFor { activity.findViewById<TextView>(R.id.tvFixedTime) != null }

        assertFalse(activity.isFinishing)
        // Walks the fragment tree level by level. Each step collects the child fragments of the
        // whole previous level, and the walk stops at the first empty level, so the guide is found
        // at any depth.
        assertTrue(generateSequence(activity.supportFragmentManager.fragments.toList()) { l -> l.flatMap { it.childFragmentManager.fragments }.takeIf { it.isNotEmpty() } }.flatten().any { it is GuideCancelFixedClassFragment })
        // The course name comes from kid_title in the try reply.
        assertEquals("Phonics", activity.findViewById<TextView>(R.id.tvCourseName).text.toString())
        activity.findViewById<View>(R.id.btnStudyPlan).performClick()
        assertEquals(StudyPlanListActivity::class.java.name, AppUnderTest.nextStartedActivity().component!!.className)
        api.close()
    }
}
