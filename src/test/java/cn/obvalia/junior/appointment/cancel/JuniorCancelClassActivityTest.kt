/*
 * Cancels one booked class end to end. JuniorCancelClassActivity is started from its ARouter route
 * with a stamp and a lesson id. ApiStandIn answers the try request with two reasons and the cancel
 * request with success. The test checks what the try reply fills in and that the try request
 * carried the stamp. It then checks that confirm sends nothing before a reason is picked. Finally,
 * picking the second reason must send reasontype, tryst, lessonid and stamp and finish the page.
 * Each wait idles the main looper, because the replies are handled after setup returns.
 */
package cn.obvalia.junior.appointment.cancel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** Cancelling one booked class: the server's reasons are listed, one must be picked, then it is sent. */
@RunWith(RobolectricTestRunner::class)
class JuniorCancelClassActivityTest {

    /**
     * Checks done up to 200 times, 20 ms apart, running main-looper work before each check. On
     * timeout it simply returns.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun aPickedReasonCancelsTheClassAndClosesThePage() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // tryst 3 is echoed back in the cancel request. Each reason's reasontype, not its text, is
        // what gets sent.
        api.reply("/klian/ugc/curriculum/classroom/v2/cancel/time/try", "{\"ret\":0,\"ent\":{\"tryst\":3," +
                "\"kid_title\":\"Phonics\",\"lesson_tip\":\"Lesson 4\",\"showreasons\":[" +
                "{\"reasontype\":7,\"showreason\":\"Feeling ill\"},{\"reasontype\":8,\"showreason\":\"Travelling\"}]}}")
        api.reply("/klian/ugc/curriculum/classroom/cancel/time", "{\"ret\":0}")

        val postcard = ARouter.getInstance().build("/junior_appointment/cancel")
        LogisticsCenter.completion(postcard)
        val intent = Intent(app, postcard.destination).putExtra(JuniorCancelClassActivity.STAMP, 1700000000L)
            .putExtra(JuniorCancelClassActivity.LESSON_ID, 9L)
        val activity: Activity = Robolectric.buildActivity(JuniorCancelClassActivity::class.java, intent).setup().get()
        val reasons = { activity.findViewById<RecyclerView>(R.id.rvReasons) }
        // Two rows means both reasons from the try reply are listed.
        waitFor { (reasons()?.adapter?.itemCount ?: 0) == 2 }
        assertEquals("Phonics", activity.findViewById<TextView>(R.id.tvCourseName).text.toString())
        // The expected title is resolved by resource name through getIdentifier, then compared
        // with the o1 text inside b.
        assertEquals(activity.getString(activity.resources.getIdentifier("junior_appointment_cancel_title", "string", activity.packageName)), activity.findViewById<View>(R.id.b)
            .findViewById<TextView>(com.obvalia.talk.baselogic.R.id.o1).text.toString())
        // Both JuniorCancelSingleClassFragment and JuniorCancelClassFragment must appear somewhere
        // in the nested fragment tree.
        assertTrue(generateSequence((activity as JuniorCancelClassActivity).supportFragmentManager.fragments.toList()) { l -> l.flatMap { it.childFragmentManager.fragments }.takeIf { it.isNotEmpty() } }.flatten().any { it is JuniorCancelSingleClassFragment })
        assertTrue(generateSequence(activity.supportFragmentManager.fragments.toList()) { l -> l.flatMap { it.childFragmentManager.fragments }.takeIf { it.isNotEmpty() } }.flatten().any { it is JuniorCancelClassFragment })
        // The try request is found by its path suffix and must carry the stamp passed in the
        // intent.
        assertEquals(1700000000L, JSONObject(api.requests().last { it.path.endsWith("/cancel/time/try") }.body).getLong("stamp"))

        // nothing is sent before a reason is picked
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        ShadowLooper.idleMainLooper()
        // Confirm without a picked reason must not reach the cancel path at all.
        assertTrue(api.requests().none { it.path == "/klian/ugc/curriculum/classroom/cancel/time" })

        @Suppress("UNCHECKED_CAST")
        val adapter = reasons().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Row 1 is the second reason, Travelling, whose reasontype is 8.
        val row = adapter.onCreateViewHolder(reasons(), adapter.getItemViewType(1))
        adapter.onBindViewHolder(row, 1)
        row.itemView.findViewById<TextView>(R.id.b).performClick()
        // Picking a row shows its text in tvReason before anything is sent.
        assertEquals("Travelling", activity.findViewById<TextView>(R.id.tvReason).text.toString())
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        waitFor { activity.isFinishing }

        val sent = JSONObject(api.requests().last { it.path == "/klian/ugc/curriculum/classroom/cancel/time" }.body)
        // 8 comes from the picked row and 3 from the try reply's tryst. The lesson id 9 and the
        // stamp come from the intent extras.
        assertEquals(8, sent.getInt("reasontype"))
        assertEquals(3, sent.getInt("tryst"))
        assertEquals(9L, sent.getLong("lessonid"))
        assertEquals(1700000000L, sent.getLong("stamp"))
        assertTrue(activity.isFinishing)
        api.close()
    }
}
