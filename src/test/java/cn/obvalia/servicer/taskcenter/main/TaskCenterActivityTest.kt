package cn.obvalia.servicer.taskcenter.main

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.gray.FunctionGray
import cn.obvalia.servicer.taskcenter.R
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.classroom.newroom.ClassRoomRecordActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest
import java.io.File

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

    @Test
    fun aTaskTapOpensTheRecordClassroomWithTheTasksIds() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/rtc/generaltask/reviewclassroom/recording/task/list",
            """{"ret":0,"ent":{"more":false,"items":[{"title":"Lesson 1","status":4,"roomid":5,"lessonid":6,"courseid":7,"ownerid":8,"coursetype":2}]}}""")
        api.reply("/klian/ugc/curriculum/multiroom/lesson/improvedclass/basecheck", """{"ret":0,"ent":{"status":0}}""")
        // The record room's pages lie in the large classroom's package folder, and the room may use camera and microphone.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        File(app.filesDir, "classroom_large/assets/recording").mkdirs()
        @Suppress("UNCHECKED_CAST")
        val gray = FunctionGray::class.java.getDeclaredField("CONFIG").apply { isAccessible = true }.get(null) as MutableMap<String, Boolean>
        gray["new_classroom_large_enabled"] = true
        try {
            val postcard = ARouter.getInstance().build("/servicer/task/center")
            LogisticsCenter.completion(postcard)
            val a = AppUnderTest.launch(Intent(app, postcard.destination))
            val list = a.findViewById<RecyclerView>(R.id.rvTaskCetner)
            for (i in 0 until 300) {
                shadowOf(Looper.getMainLooper()).idle()
                if (list.childCount == 1) break
                Thread.sleep(10)
            }
            list.getChildAt(0).performClick()
            val room = AppUnderTest.nextStartedActivity()
            assertEquals(ClassRoomRecordActivity::class.java.name, room.component!!.className)
            assertEquals(5L, room.getLongExtra("roomId", 0))
            assertEquals(6L, room.getLongExtra("lessonId", 0))
            assertEquals(7L, room.getLongExtra("kid", 0))
            assertEquals(2, room.getIntExtra("rtype", 0))
        } finally {
            gray.remove("new_classroom_large_enabled")
        }
    }
}
