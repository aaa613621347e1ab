package cn.obvalia.servicer.taskcenter.main

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.servicer.taskcenter.R
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest

/** The teacher's task centre, opened by its route, with its tasks from the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class TaskCenterActivityTest {

    @Test
    fun listsTheTasksWithEachStatusButtonAndAsksForStatusZero() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/rtc/generaltask/reviewclassroom/recording/task/list",
            """{"ret":0,"ent":{"more":false,"items":[{"title":"Lesson 1","status":1,"roomid":5},{"title":"Lesson 2","status":5}]}}""")
        val postcard = ARouter.getInstance().build("/servicer/task/center")
        LogisticsCenter.completion(postcard)
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination))
        val list = a.findViewById<RecyclerView>(R.id.rvTaskCetner)
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.childCount == 2) break
            Thread.sleep(10)
        }
        assertEquals(2, list.childCount)
        assertEquals("Lesson 1", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(a.getString(R.string.servicer_profile_go_record), list.getChildAt(0).findViewById<TextView>(R.id.tvRecordGo).text.toString())
        assertEquals(a.getString(R.string.servicer_profile_pass), list.getChildAt(1).findViewById<TextView>(R.id.tvRecordGo).text.toString())
        val body = JSONObject(api.requests().first { it.path == "/klian/rtc/generaltask/reviewclassroom/recording/task/list" }.body)
        assertEquals(0, body.getInt("status"))
    }
}
