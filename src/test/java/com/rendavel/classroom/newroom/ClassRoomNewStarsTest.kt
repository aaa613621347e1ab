package com.rendavel.classroom.newroom

import android.content.Intent
import android.view.View
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.obvalia.talk.module.classroom.dialog.SetLevelDialog
import cn.weldalor.push.distribute.PushMessageHandler
import com.obvalia.log.Param
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.AppInstanceHelper
import com.rendavel.classroom.R
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * Stars in the new room: the page's star send flies a star to each user it names and answers the
 * page once it lands; the room's 30002 message (a level to set for a user of this room) opens the
 * set-level dialog for that user, in the teacher app only.
 */
@RunWith(RobolectricTestRunner::class)
class ClassRoomNewStarsTest {
    private val answers = mutableListOf<String>()
    private val callback = object : Callback {
        override fun onSuccess(result: Param?) { answers += "ok $result" }
        override fun onError(error: Error?) { answers += "error ${error?.message}" }
    }
    private val appType = AppInstanceHelper.getInstance().appType
    private val src = AppInstanceHelper.getInstance().src
    private lateinit var controller: ActivityController<ClassRoomNewActivity>

    @After
    fun tearDown() {
        AppInstanceHelper.getInstance().setAppType(appType, src)
        controller.pause().stop().destroy()
        io.agora.rtc2.RtcEngine.destroy()
    }

    @Test
    fun aStarSentByThePageFliesToThePlaceItNamesAndAnswersThePage() {
        val room = openRoomWithAmy()
        // Frames come one per 16 ms of the clock, so the flight can be seen under way.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val stars = org.json.JSONArray("""[{"uid":7,"starcn":3,"position":{"x":300,"y":200}}]""")
        room.webView.webBridge.handlers.getValue("room.sendFunctionList").handle(Param().put("functions", stars), callback)

        val star = (0 until room.container.childCount).map { room.container.getChildAt(it) }
            .filterIsInstance<ImageView>().single()
        val mask = room.findViewById<View>(R.id.star_container)
        assertEquals(View.VISIBLE, mask.visibility)
        // The flight starts once the star is laid out.
        repeat(20) { if (star.animation == null) AppUnderTest.idleFor(Duration.ofMillis(16)) }
        val flight = star.animation
        assertNotNull(flight)
        assertTrue(answers.toString(), answers.isEmpty())
        // In the student app the star flies to the point the page gives: its centre ends there.
        val end = Transformation()
        flight.getTransformation(flight.startTime + flight.duration, end)
        val values = FloatArray(9).also { end.matrix.getValues(it) }
        assertEquals(300f, star.left + star.width / 2 + values[android.graphics.Matrix.MTRANS_X], 1f)
        assertEquals(200f, star.top + star.height / 2 + values[android.graphics.Matrix.MTRANS_Y], 1f)

        AppUnderTest.idleFor(Duration.ofSeconds(2))
        // Landed: the star and the mask hide, and the page hears it.
        assertEquals(View.GONE, star.visibility)
        assertEquals(View.GONE, mask.visibility)
        assertEquals("ok {}", answers.last())

        // A star for a user the room doesn't show is refused.
        room.webView.webBridge.handlers.getValue("room.sendFunctionList")
            .handle(Param().put("functions", org.json.JSONArray("""[{"uid":8,"starcn":1}]""")), callback)
        assertEquals("error Can't find user.", answers.last())
    }

    @Test
    fun theLevelMessageOpensTheSetLevelDialogForTheUserInTheTeacherAppOnly() {
        val room = openRoomWithAmy()
        val decor = room.window.decorView as FrameLayout
        // The student app leaves the level to the teacher.
        push(44L, 7L)
        assertNull(decor.findViewById<SetLevelDialog>(com.obvalia.talk.baselogic.R.id.viewCourseLevelSet))

        AppInstanceHelper.getInstance().setAppType(AppInstanceHelper.APP_TYPE_SERVICER, src)
        // A message for another room is not for this one.
        push(45L, 7L)
        assertNull(decor.findViewById<SetLevelDialog>(com.obvalia.talk.baselogic.R.id.viewCourseLevelSet))
        push(44L, 7L)
        val dialog = decor.findViewById<SetLevelDialog>(com.obvalia.talk.baselogic.R.id.viewCourseLevelSet)
        assertNotNull(dialog)
        assertTrue(texts(dialog).toString(), "Student: Amy" in texts(dialog))
        assertTrue(texts(dialog).toString(), texts(dialog).any { it.matches(Regex("Age: \\d+ years old")) })

        // Choosing a level closes the dialog and opens the level list beside it.
        dialog.findViewById<View>(com.obvalia.talk.baselogic.R.id.vgLevel).performClick()
        assertNull(decor.findViewById<SetLevelDialog>(com.obvalia.talk.baselogic.R.id.viewCourseLevelSet))
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.user_view_container).visibility)
    }

    private fun push(roomId: Long, uid: Long) {
        PushMessageHandler.handle(RuntimeEnvironment.getApplication(),
            """{"type":30002,"data":{"roomid":$roomId,"uid":$uid}}""", 1L)
        ShadowLooper.idleMainLooper()
    }

    private fun openRoomWithAmy(): ClassRoomNewActivity {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/ugc/curriculum/classroom/lesson/detail", """{"ret":0,"ent":{"teacher":{"nickname":"Ms Lee"}}}""")
        io.agora.rtc2.RtcEngine.destroy()
        com.rendavel.rtc.rtc.RTCEngineFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val intent = Intent(RuntimeEnvironment.getApplication(), ClassRoomNewActivity::class.java)
            .putExtra("lessonId", 11L).putExtra("roomId", 44L)
            .putExtra("project_name", "class").putExtra("project_path", "file:///data/class/index.html")
        controller = Robolectric.buildActivity(ClassRoomNewActivity::class.java, intent).setup()
        val room = controller.get()
        val handlers = room.webView.webBridge.handlers
        handlers.getValue("room.joinRoom").handle(Param().put("roomID", 44L).put("vendor", 2).put("key", "k"), callback)
        val end = System.currentTimeMillis() + 5000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        val canvas = JSONObject("""{"dragArea":{"left":0,"top":0,"width":800,"height":600},"userView":[
            {"user":{"uid":7,"name":"Amy","birthday":1262304000},"location":{"width":120,"height":90,"left":5,"top":6},
             "nickName":"Amy","showName":true,"playerId":-1}]}""")
        handlers.getValue("classroom.installVideoView").handle(Param.fromJson(canvas), callback)
        answers.clear()
        return room
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
