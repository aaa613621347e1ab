/*
 * Opens the task centre through its ARouter route against the test server and checks the recording
 * task list. The first test checks the titles, the button text for each status, and that the first
 * request asks for status 0. The second loads a page with more set, then calls observeTasks as
 * load-more would. It then pauses and resumes the screen and checks the offsets of the three
 * requests. The third grants camera and microphone, makes the recording asset folder and turns on
 * a FunctionGray flag. It then checks that tapping a task starts ClassRoomRecordActivity with the
 * task's ids.
 */
package cn.obvalia.servicer.taskcenter.main

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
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
import java.time.Duration

/** The teacher's task centre, opened by its route, with its tasks from the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class TaskCenterActivityTest {

    @Test
    fun listsTheTasksWithEachStatusButtonAndAsksForStatusZero() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Status 1 and status 5 each get their own button text: the go-record text for 1 and the
        // pass text for 5.
        api.reply("/klian/rtc/generaltask/reviewclassroom/recording/task/list",
            """{"ret":0,"ent":{"more":false,"items":[{"title":"Lesson 1","status":1,"roomid":5},{"title":"Lesson 2","status":5}]}}""")
        val postcard = ARouter.getInstance().build("/servicer/task/center")
        LogisticsCenter.completion(postcard)
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination))
        val list = a.findViewById<RecyclerView>(R.id.rvTaskCetner)
        // Up to 300 rounds of idling the main looper and sleeping 10 ms, until both rows are laid
        // out as children.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.childCount == 2) break
            Thread.sleep(10)
        }
        assertEquals(2, list.childCount)
        assertEquals("Lesson 1", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(a.getString(R.string.servicer_profile_go_record), list.getChildAt(0).findViewById<TextView>(R.id.tvRecordGo).text.toString())
        assertEquals(a.getString(R.string.servicer_profile_pass), list.getChildAt(1).findViewById<TextView>(R.id.tvRecordGo).text.toString())
        // Takes the first request on the list path, which is the screen's initial load.
        val body = JSONObject(api.requests().first { it.path == "/klian/rtc/generaltask/reviewclassroom/recording/task/list" }.body)
        assertEquals(0, body.getInt("status"))
    }

    @Test
    fun loadingMoreAsksForTheNextOffsetAndComingBackStartsFromTheTop() {
        val api = AppUnderTest.server()
        val path = "/klian/rtc/generaltask/reviewclassroom/recording/task/list"
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply(path, """{"ret":0,"ent":{"more":true,"offset":2,"items":[{"title":"Lesson 1","status":1},{"title":"Lesson 2","status":5}]}}""")
        // Counts the requests already seen on this path, so the three made below can be told apart
        // from earlier ones.
        val before = api.requests().count { it.path == path }
        val postcard = ARouter.getInstance().build("/servicer/task/center")
        LogisticsCenter.completion(postcard)
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination)) as TaskCenterActivity
        val list = a.findViewById<RecyclerView>(R.id.rvTaskCetner)
        // Each round advances app time by 50 ms, checks the condition, then sleeps 10 ms; the 300
        // rounds put a limit on the wait.
        fun waitFor(done: () -> Boolean) {
            for (i in 0 until 300) {
                AppUnderTest.idleFor(Duration.ofMillis(50))
                if (done()) break
                Thread.sleep(10)
            }
        }
        // The first page's two items have to be in before the reply is swapped, or the first load
        // could receive the second page.
        waitFor { list.adapter!!.itemCount == 2 }
        // From here on, the same path answers with one more item, offset 3 and more set to false.
        api.reply(path, """{"ret":0,"ent":{"more":false,"offset":3,"items":[{"title":"Lesson 3","status":1}]}}""")
        // What the list's load-more calls.
        a.observeTasks()
        waitFor { list.adapter!!.itemCount == 3 }
        // Load-more adds to the list rather than replacing it: 2 items plus 1 gives three, in
        // order.
        assertEquals(listOf("Lesson 1", "Lesson 2", "Lesson 3"), a.getItems().map { it.title })
        // Coming back to the screen (from a task's classroom) reloads it from the first page.
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pausing and then resuming through the instrumentation runs onResume again. The expected
        // count is before + 3: the first load, the load-more and the reload.
        instrumentation.callActivityOnPause(a)
        instrumentation.callActivityOnResume(a)
        waitFor { api.requests().count { it.path == path } == before + 3 }
        val bodies = api.requests().filter { it.path == path }.drop(before).map { JSONObject(it.body) }
        // The first load sends no offset, load-more sends the offset from the first reply (2), and
        // the reload after resume again sends none.
        assertEquals(false, bodies[0].has("offset"))
        assertEquals(2, bodies[1].getInt("offset"))
        assertEquals("coming back asks for the first page", false, bodies[2].has("offset"))
    }

    @Test
    fun aTaskTapOpensTheRecordClassroomWithTheTasksIds() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/rtc/generaltask/reviewclassroom/recording/task/list",
            """{"ret":0,"ent":{"more":false,"items":[{"title":"Lesson 1","status":4,"roomid":5,"lessonid":6,"courseid":7,"ownerid":8,"coursetype":2}]}}""")
        // The basecheck path is scripted to answer status 0 before the row is tapped.
        api.reply("/klian/ugc/curriculum/multiroom/lesson/improvedclass/basecheck", """{"ret":0,"ent":{"status":0}}""")
        // The record room's pages lie in the large classroom's package folder, and the room may use camera and microphone.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // mkdirs also creates the missing parent folders classroom_large and assets.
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
            // Taps the row itself, not a button inside it, for the single task with status 4.
            list.getChildAt(0).performClick()
            val room = AppUnderTest.nextStartedActivity()
            assertEquals(ClassRoomRecordActivity::class.java.name, room.component!!.className)
            // roomid 5, lessonid 6 and courseid 7 arrive as roomId, lessonId and kid, and
            // coursetype 2 arrives as rtype; ownerid 8 is not checked.
            assertEquals(5L, room.getLongExtra("roomId", 0))
            assertEquals(6L, room.getLongExtra("lessonId", 0))
            assertEquals(7L, room.getLongExtra("kid", 0))
            assertEquals(2, room.getIntExtra("rtype", 0))
        } finally {
            gray.remove("new_classroom_large_enabled")
        }
    }
}
