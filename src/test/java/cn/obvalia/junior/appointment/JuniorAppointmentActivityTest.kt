package cn.obvalia.junior.appointment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.QueryListView2
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import cn.obvalia.junior.appointment.cancel.JuniorCancelClassActivity
import com.obvalia.account.AccountImpl
import com.obvalia.utils.storage.AppKeyValueStore
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import start.StartCommand.AppUnderTest

/** The timetable: the AI classroom and the booked classes from the server, each named by its course and teacher, under the list's header. */
@RunWith(RobolectricTestRunner::class)
class JuniorAppointmentActivityTest {

    @Test
    fun bookedClassesShowTheirCourseLessonAndTeacher() {
        val app = RuntimeEnvironment.getApplication()
        val api = AppUnderTest.server()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        api.reply("/klian/reserve/my", "{\"ret\":0,\"ent\":{\"classroominfos\":[" +
                "{\"lessonid\":9,\"stamp\":1900003600,\"kid\":5,\"teaid\":3,\"title\":\"Unit 3\"}," +
                "{\"lessonid\":8,\"stamp\":1900000000,\"kid\":6,\"teaid\":4,\"title\":\"Unit 1\"}]}," +
                "\"ext\":{\"curriculums\":[{\"id\":5,\"title\":\"Phonics\"}],\"users\":[{\"uid\":3,\"name\":\"Ms Lee\"}]}}")
        api.reply("/klian/tcsapi/rtc/aicoursemgr/user/ai/course/section/list", "{\"ret\":0,\"ent\":{\"items\":[" +
                "{\"section\":{\"secid\":11,\"cid\":12,\"title\":\"AI Unit\"},\"teacher\":{\"name\":\"Robo\"}}]}}")

        val postcard = ARouter.getInstance().build("/junior_appointment/list/junior")
        LogisticsCenter.completion(postcard)
        val activity = Robolectric.buildActivity(JuniorAppointmentActivity::class.java, Intent(app, postcard.destination)).setup().get()
        assertTrue(activity.supportFragmentManager.fragments.single() is JuniorAppointmentFragment)
        val listView = activity.findViewById<QueryListView2>(R.id.appointmentListView)
        val list = listView.refreshableView as RecyclerView
        // the header comes first
        for (i in 0 until 250) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if ((list.adapter?.itemCount ?: 0) >= 4) break
            Thread.sleep(20)
        }
        assertEquals(4, list.adapter!!.itemCount)

        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        fun row(position: Int) = adapter.onCreateViewHolder(list, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView
        // the AI classroom first, then the booked classes, earliest first
        assertEquals("AI Unit", row(1).findViewById<TextView>(R.id.textLessonTitle).text.toString())
        val first = row(2)
        assertEquals("Unit 1", first.findViewById<TextView>(R.id.textLessonTitle).text.toString())
        val second = row(3)
        assertEquals("Unit 3", second.findViewById<TextView>(R.id.textLessonTitle).text.toString())
        assertEquals("Phonics", second.findViewById<TextView>(R.id.textCourseName).text.toString())
        assertEquals("Ms Lee", second.findViewById<TextView>(R.id.textUserName).text.toString())

        // with the parent check off, cancelling a class opens the cancel page for its time and lesson
        AppKeyValueStore.putBoolean("open_parent_check", false, true)
        try {
            second.findViewById<View>(R.id.imgCancel).performClick()
            val cancel = AppUnderTest.nextStartedActivity()!!
            assertEquals(JuniorCancelClassActivity::class.java.name, cancel.component!!.className)
            assertEquals(1900003600L, cancel.getLongExtra(JuniorCancelClassActivity.STAMP, 0))
            assertEquals(9L, cancel.getLongExtra(JuniorCancelClassActivity.LESSON_ID, 0))
        } finally {
            AppKeyValueStore.putBoolean("open_parent_check", true, true)
        }
        // "records" opens the records page by its full address on the web host
        val h5 = com.obvalia.talk.baseservice.query.ServerUrlUtil::class.java.getDeclaredField("sH5ConfigDomain").apply { isAccessible = true }
        h5.set(null, "https://h5.example")
        try {
            activity.findViewById<View>(R.id.recordText).performClick()
            val records = AppUnderTest.nextStartedActivity()!!.toUri(0)
            assertTrue(records, records.contains("schedule-record-list"))
        } finally {
            h5.set(null, null)
        }
        api.close()
    }
}
