/*
 * Opens the older ClassRoomActivity through its real routes against a scripted server and checks
 * what it sends and shows. setUp points the network at the test host, registers routes, logs in
 * user 5, grants the permissions the manifest requests and resets the builder's open-time guard
 * and the call engine. tearDown scripts the tick and leave replies, destroys every screen a test
 * opened and waits for the engine to go idle. Most tests enter through openRoomController, which
 * builds a Lesson from lessonReply. Others enter through the timetable, the builder route or the
 * offline package route. Requests are matched by path and by the roomid in their JSON body.
 */
package com.rendavel.classroom.old

import android.Manifest
import android.os.SystemClock
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.classroom.R
import com.rendavel.classroom.builder.ClassroomActivityBuilder
import com.rendavel.classroom.old.model.Lesson
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import android.content.Intent
import android.view.View
import com.obvalia.talk.baseservice.course.CourseType
import org.json.JSONObject

/** The timetable's enter-classroom button opens the older classroom through the builder route. */
@RunWith(RobolectricTestRunner::class)
class OldClassroomTest {
    /**
     * The test server every request goes to; each test scripts the paths it needs with reply and
     * reads back what was sent with requests.
     */
    private val api = TestApi.get()
    /**
     * The screens a test opened, each one destroyed in tearDown.
     */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<ClassRoomActivity>>()

    @org.junit.After
    fun tearDown() {
        // each room is left, so the call engine can join the next one
        api.reply("/klian/rtc/multi/room/tick", "{\"ret\":0,\"ent\":{\"users\":[]}}")
        api.reply("/klian/rtc/multi/room/leave", "{\"ret\":0}")
        // Destroying each screen makes it leave its room, using the tick and leave replies
        // scripted just above.
        opened.forEach { it.pause().stop().destroy() }
        val engine = com.rendavel.rtc.rtc.RTCEngineFactory.getInstance().defaultEngine
        // Waits up to 5 s for the default engine to reach IDLE; on timeout it moves on without
        // failing.
        waitFor { engine.roomState == com.rendavel.rtc.rtc.JoinRoomState.IDLE }
    }

    @Before
    fun setUp() {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Routes are registered before ARouter starts, so navigation and openUrl can find the
        // timetable, builder and offline package targets.
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        // What the manifest declares, granted as a user tapping "allow" does (a phone refuses the undeclared).
        val app = RuntimeEnvironment.getApplication()
        // Falls back to an empty array when the manifest requests no permissions.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName,
            android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions ?: arrayOf())
        // Zeroing the last open time keeps the builder's repeat guard, which
        // aSecondTapWithinASecondOpensNothingMore relies on, from blocking the first open in this
        // test.
        ClassroomActivityBuilder.lastOpenTime = 0
        // A fresh call engine: the stand-in keeps one per JVM, and an earlier test may have left it in a room.
        io.agora.rtc2.RtcEngine.destroy()
        // Clears the factory's private singleton by reflection, so the next getInstance builds a
        // new factory.
        com.rendavel.rtc.rtc.RTCEngineFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The requests sent to path for room roomId. */
    private fun sent(path: String, roomId: Long) =
        api.requests().filter { it.path == path && JSONObject(it.body).optLong("roomid") == roomId }

    /**
     * Polls for up to 5 s, running posted main-looper work and sleeping 10 ms between checks. It
     * returns on timeout without failing, so each caller asserts afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }
    }

    /** Every room has the teacher 901 and the students 5 (this user) and 6. */
    private fun lessonReply(start: Long, roomId: Long) = "{\"ret\":0,\"ent\":{\"lessonid\":77,\"roomid\":$roomId,\"dialogid\":7700,\"teaid\":901," +
        "\"title\":\"Unit 5\",\"start\":$start,\"course\":{\"id\":12,\"ctype\":5,\"title\":\"Phonics\"}," +
        "\"teacher\":{\"uid\":901,\"name\":\"Ms Lee\",\"cate\":2},\"students\":[{\"uid\":5,\"name\":\"Tom\"},{\"uid\":6,\"name\":\"Amy\"}]}}"

    @Test
    fun theTimetablesEnterButtonOpensTheOlderClassroom() {
        // Resets the checker's private sync time and query flag by reflection, so it queries again
        // instead of keeping what an earlier test left.
        SSLevelStudentChecker::class.java.getDeclaredField("lastSyncTime").apply { isAccessible = true }.setLong(null, 0L)
        SSLevelStudentChecker::class.java.getDeclaredField("isQuerying").apply { isAccessible = true }.setBoolean(null, false)
        api.reply("/klian/ugc/curriculum/isbuy/officialkid", "{\"ret\":0,\"ssok\":true}")
        // One reserved lesson, 77, in curriculum 12, which the timetable lists.
        api.reply("/klian/reserve/my", "{\"ret\":0,\"ent\":{\"classroominfos\":[{\"lessonid\":77,\"stamp\":1900000000," +
            "\"kid\":12,\"title\":\"Unit 5\"}]},\"ext\":{\"curriculums\":[{\"id\":12,\"title\":\"Phonics\"}]}}")
        // With status 0 the builder goes straight on to the lesson detail;
        // aLessonNotReadyYetIsFetchedOnlyOnceTheUserConfirms uses status 1, which asks first.
        api.reply("/klian/ugc/curriculum/multiroom/lesson/basecheck", "{\"ret\":0,\"ent\":{\"rtcver\":1,\"ctype\":2,\"status\":0}}")
        // Started 120 s ago, which the title later shows as the 2:0 prefix.
        val start = System.currentTimeMillis() / 1000 - 120
        api.reply("/klian/ugc/curriculum/classroom/lesson/detail", lessonReply(start, 500))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Opens the timetable fragment by its route and adds it with commitNow, so its view exists
        // for the lookup below.
        val fragment = ARouter.getInstance().build("/junior_appointment/junior/pad/fragment").navigation() as Fragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(cn.obvalia.junior.appointment.R.id.recyclerView)
        // Waits for more than one item, so that position 1 exists to be bound.
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds the row for position 1 through the adapter by hand, so the tap lands
        // on a bound view.
        val row = adapter.onCreateViewHolder(list, adapter.getItemViewType(1))
        adapter.onBindViewHolder(row, 1)

        // The tap starts the builder, which sends its check for lesson 77 and then starts the
        // classroom.
        row.itemView.findViewById<TextView>(cn.obvalia.junior.appointment.R.id.tvEnterClassroom).performClick()
        var intent: android.content.Intent? = null
        waitFor {
            // Each read of nextStartedActivity takes the intent off the shadow's queue of started
            // activities.
            intent = shadowOf(activity).nextStartedActivity
            intent != null
        }
        assertEquals(ClassRoomActivity::class.java.name, intent!!.component!!.className)
        val lesson = intent!!.getSerializableExtra("ExtraKeyLesson") as Lesson
        // Room 500 comes only from the lesson detail reply, so the builder fetched the detail
        // before it started the screen.
        assertEquals(500L, lesson.roomId)
        assertTrue(api.requests().any { it.path == "/klian/ugc/curriculum/multiroom/lesson/basecheck" && it.body.contains("77") })

        api.reply("/klian/rtc/multi/room/enter", "{\"ret\":0}")
        api.reply("/klian/rtc/agora/key", "{\"ret\":0,\"ent\":{\"key\":\"k\"}}")
        api.reply("/klian/rtc/multi/room/tick", "{\"ret\":0,\"ent\":{\"users\":[]}}")
        // The classroom is built from the captured intent, after the enter, key and tick replies
        // are scripted.
        val controller = Robolectric.buildActivity(ClassRoomActivity::class.java, intent).setup()
        opened.add(controller)
        val screen = controller.get()
        // the lesson's title, with the time since its start two minutes ago
        assertTrue(screen.findViewById<TextView>(R.id.h2).text.startsWith("Unit 5 (2:0"))
        // Waits for the first tick before checking that room 500's enter went out.
        waitFor { api.requests().any { it.path == "/klian/rtc/multi/room/tick" } }
        assertTrue(sent("/klian/rtc/multi/room/enter", 500).isNotEmpty())
        assertNotNull(api.requests().firstOrNull { it.path == "/klian/rtc/multi/room/tick" })
        // The lesson has no courseware: the entering spinner comes down once the room is joined.
        assertTrue(!cn.cydevex.ui.widget.XCProgressHUD.isShowing(screen))
    }

    @Test
    fun theClassChatAsksForItsClasssHistory() {
        val screen = openRoomController(505, "{\"ret\":0,\"ent\":{\"users\":[]}}").get()
        // q2 is the class chat button, checked by its description before it is tapped.
        assertEquals("Class chat", screen.findViewById<View>(R.id.q2).contentDescription)
        screen.findViewById<View>(R.id.q2).performClick()
        var intent: Intent? = null
        waitFor { intent = shadowOf(screen).nextStartedActivity; intent != null }
        // Launches the chat screen from the captured intent.
        val chat = start.StartCommand.AppUnderTest.launch(intent!!)
        // 7700 is lessonReply's dialogid, so this history request is the class's own.
        waitFor { api.requests().any { it.path == "/klian/im/history/msgs" && JSONObject(it.body).optLong("dialogid") == 7700L } }
        assertTrue(api.requests().any { it.path == "/klian/im/history/msgs" && JSONObject(it.body).optLong("dialogid") == 7700L })
        // The chat's picture button, with its word, opens the picture picker.
        val picture = chat.findViewById<View>(com.rendavel.chat.R.id.iv_picture)
        assertEquals("Send a picture", picture.contentDescription)
        picture.performClick()
        // awaitStart waits up to 5 s for the next started activity.
        assertEquals(cn.obvalia.picture.local.SelectLocalPicturesActivity::class.java.name, start.StartCommand.AppUnderTest.awaitStart(java.time.Duration.ofSeconds(5))!!.component!!.className)
        chat.finish()
    }

    /** The classroom opened for a started lesson, the way the builder opens it, once the room's first tick is in. */
    private fun openRoomController(roomId: Long, tick: String, wares: String = "[]", detailOf: (String) -> String = { it }): org.robolectric.android.controller.ActivityController<ClassRoomActivity> {
        api.reply("/klian/rtc/multi/room/enter", "{\"ret\":0}")
        api.reply("/klian/rtc/agora/key", "{\"ret\":0,\"ent\":{\"key\":\"k\"}}")
        api.reply("/klian/rtc/multi/room/tick", tick)
        // Started two minutes ago, like the timetable's lesson.
        val detail = lessonReply(System.currentTimeMillis() / 1000 - 120, roomId)
            .replace("\"title\":\"Unit 5\",", "\"title\":\"Unit 5\",\"coursewares\":$wares,")
        // The lesson is parsed as a single class, whatever ctype the JSON carries.
        val lesson = Lesson.parse(JSONObject(detailOf(detail)).getJSONObject("ent"), CourseType.kSingleClass)
        val intent = Intent(RuntimeEnvironment.getApplication(), ClassRoomActivity::class.java)
            .putExtra("ExtraKeyLesson", lesson)
        val controller = Robolectric.buildActivity(ClassRoomActivity::class.java, intent).setup()
        opened.add(controller)
        // Matching on this room's id keeps a tick sent for another room from ending the wait
        // early.
        waitFor { sent("/klian/rtc/multi/room/tick", roomId).isNotEmpty() }
        // One more pass of the main looper, so work posted by the tick reply runs before the test
        // inspects the screen.
        ShadowLooper.idleMainLooper()
        return controller
    }

    @Test
    fun anOrdinaryClassOfOneStudentOpensInLandscapeAndEntersItsRoom() {
        val screen = openRoomController(506, "{\"ret\":0,\"ent\":{\"users\":[]}}") {
            // Sets ctype to 1 and drops student 6, which leaves one student.
            it.replace("\"ctype\":5", "\"ctype\":1").replace(",{\"uid\":6,\"name\":\"Amy\"}", "")
        }.get()
        assertTrue(!com.rendavel.classroom.old.classroomtasks.ClassroomUserViewUtils.isPortraitMode(
            screen.intent.getSerializableExtra("ExtraKeyLesson") as Lesson))
        assertTrue(sent("/klian/rtc/multi/room/enter", 506).isNotEmpty())
    }

    @Test
    fun anotherStudentsVideoShowsOnlyWhenOpenAndShownWhileTheTeachersNeedsOnlyOpen() {
        // The teacher 901 and student 6 are both online with video on, but neither has showvideo
        // set.
        val screen = openRoomController(501,
            "{\"ret\":0,\"ent\":{\"users\":[{\"uid\":901,\"online\":true,\"video\":true,\"showvideo\":false}," +
                "{\"uid\":6,\"online\":true,\"video\":true,\"showvideo\":false}]}}").get()
        // Waits for student 6's view to go invisible, which shows that the tick's user list has
        // been applied.
        waitFor { screen.getUserView(6).videoView.visibility == View.INVISIBLE }
        assertEquals(View.VISIBLE, screen.getUserView(901).videoView.visibility)
        assertEquals(View.INVISIBLE, screen.getUserView(6).videoView.visibility)
        // This user's own view, 5, stays visible.
        assertEquals(View.VISIBLE, screen.getUserView(5).videoView.visibility)
    }

    @Test
    fun theHelpButtonsDialogSendsTheDescribedProblemAndCloses() {
        api.reply("/klian/teacherapi/feedback/up", "{\"ret\":0}")
        val screen = openRoomController(507, "{\"ret\":0,\"ent\":{\"users\":[]}}").get()
        // W1 opens the help dialog; B in that dialog takes the problem text, and g sends it.
        screen.findViewById<View>(R.id.W1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.B).setText("No sound")
        dialog.findViewById<View>(R.id.g).performClick()
        waitFor { sent("/klian/teacherapi/feedback/up", 507).isNotEmpty() }
        // single fails if more than one report was sent for this room.
        assertEquals("No sound", JSONObject(sent("/klian/teacherapi/feedback/up", 507).single().body).getString("problem"))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun leavingAsksFirstThenTellsTheServerAndCloses() {
        api.reply("/klian/rtc/multi/room/leave", "{\"ret\":0}")
        val screen = openRoomController(502, "{\"ret\":0,\"ent\":{\"users\":[]}}").get()
        screen.onBackPressedDispatcher.onBackPressed()
        // Back alone only shows the confirm dialog, and no leave has gone out yet.
        assertTrue(sent("/klian/rtc/multi/room/leave", 502).isEmpty())
        // Confirming the alert sends the leave and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.utils.R.id.sd_alert_confirm).performClick()
        waitFor { screen.isFinishing }
        assertTrue(screen.isFinishing)
        assertTrue(sent("/klian/rtc/multi/room/leave", 502).isNotEmpty())
    }

    @Test
    fun goingToTheBackgroundAndBackIsToldToTheServerAndSentWithTheLeave() {
        api.reply("/klian/rtc/multi/room/leave", "{\"ret\":0}")
        api.reply("/klian/rtc/multi/room/background", "{\"ret\":0}")
        val controller = openRoomController(503, "{\"ret\":0,\"ent\":{\"users\":[]}}")
        // the screen is the only one started, as it is on a phone (earlier tests left theirs counted)
        com.obvalia.talk.baseui.utils.BackgroundObserver::class.java.getDeclaredField("startedCount")
            .apply { isAccessible = true }.setInt(com.obvalia.talk.baseui.utils.BackgroundObserver.getInstance(), 1)
        // Stopping the only started screen lets the observer report the app as gone to the
        // background.
        controller.pause().stop()
        waitFor { sent("/klian/rtc/multi/room/background", 503).isNotEmpty() }
        // The first background report carries background set to true.
        assertTrue(JSONObject(sent("/klian/rtc/multi/room/background", 503).first().body).getBoolean("background"))
        // Back to the foreground, then leaving through the confirm dialog.
        controller.start().resume()
        controller.get().onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.utils.R.id.sd_alert_confirm).performClick()
        waitFor { sent("/klian/rtc/multi/room/leave", 503).isNotEmpty() }
        // The last leave for this room is the one that carries the events.
        val leave = JSONObject(sent("/klian/rtc/multi/room/leave", 503).last().body)
        val events = leave.getJSONArray("clientevents")
        // the background event (2), then the foreground one (3)
        assertEquals(listOf(2, 3), (0 until events.length()).map { events.getJSONObject(it).getInt("eventtype") })
    }

    @Test
    fun aSecondTapWithinASecondOpensNothingMore() {
        // Only the number of check requests matters here, and the failed check reply is all the
        // builder gets.
        api.reply("/klian/ugc/curriculum/multiroom/lesson/basecheck", "{\"ret\":-2,\"msg\":\"The class is over\"}")
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val param = com.obvalia.log.Param().put("lessonId", 78L).put("courseType", CourseType.kSingleClass.value)
        com.obvalia.talk.baseservice.route.RouterConstants.openUrl(activity, "/classroom/service/classroom/builder", param)
        com.obvalia.talk.baseservice.route.RouterConstants.openUrl(activity, "/classroom/service/classroom/builder", param)
        // The wait is for a second check, which should never come, so it runs the full 5 s before
        // the test asserts that exactly one was sent.
        waitFor { api.requests().count { it.path == "/klian/ugc/curriculum/multiroom/lesson/basecheck" && it.body.contains("78") } > 1 }
        assertEquals(1, api.requests().count { it.path == "/klian/ugc/curriculum/multiroom/lesson/basecheck" && it.body.contains("78") })
    }

    @Test
    fun anOfflinePackageLinkWithoutARoomBuildsTheClassroomFromItsLesson() {
        api.reply("/klian/ugc/curriculum/multiroom/lesson/basecheck", "{\"ret\":-2,\"msg\":\"The class is over\"}")
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val route = "/classroom/service/open/offline/package"
        val link = "offline://class/rtc/class/index.html?lessonid=79"
        // The link is URL-encoded into the url param, and its lessonid 79 must reach the check
        // request.
        assertTrue(com.obvalia.talk.baseservice.route.RouterConstants.openUrl(activity, route,
            com.obvalia.log.Param().put("url", java.net.URLEncoder.encode(link, "UTF-8"))).result)
        waitFor { api.requests().any { it.path == "/klian/ugc/curriculum/multiroom/lesson/basecheck" && it.body.contains("79") } }
        assertTrue(api.requests().any { it.path == "/klian/ugc/curriculum/multiroom/lesson/basecheck" && it.body.contains("79") })
        // without a lesson there is nothing to open
        assertEquals(false, com.obvalia.talk.baseservice.route.RouterConstants.openUrl(activity, route,
            com.obvalia.log.Param().put("url", "offline://class/rtc/class/index.html?roomid=3")).result)
        // nor with a lesson id that is not a number
        assertEquals(false, com.obvalia.talk.baseservice.route.RouterConstants.openUrl(activity, route,
            com.obvalia.log.Param().put("url", "offline://class/rtc/class/index.html?lessonid=first")).result)
    }

    /** Opens room [roomId] whose draw state (version 3) shows the lesson's second page, and waits for the board. */
    private fun openRoomShowingItsDrawState(roomId: Long): Pair<ClassRoomActivity, com.rendavel.classroom.old.widgets.ClassRoomWhiteBoardControllerView> {
        val page = "https://${api.host()}/img"
        val wares = "[{\"lessonid\":31,\"courseware\":[{\"id\":1,\"url\":\"$page/1.png\"}]}]"
        // The draw state is a JSON string inside the tick, naming courseware 31 and page 2's url,
        // with an empty paths list.
        val drawState = JSONObject().put("coursewareid", 31).put("imageurl", "$page/2.png").put("paths", "[]").toString()
        // The tick carries version 3; the rejected whiteboard set in
        // aStrokeAfterARejectionWithoutAReadableServerCopyIsStillSent answers with version 4.
        val tick = JSONObject().put("ret", 0).put("ent", JSONObject().put("users", org.json.JSONArray())
            .put("version", 3).put("drawstate", drawState)).toString()
        val screen = openRoomController(roomId, tick, wares).get()
        val board = screen.findViewById<com.rendavel.classroom.old.widgets.ClassRoomWhiteBoardControllerView>(R.id.w2)
        // Waits until the board shows page 2 rather than the courseware's page 1, which happens
        // once the draw state is applied.
        waitFor { board.currentContent.url == "$page/2.png" }
        return screen to board
    }

    @Test
    fun theRoomsDrawStateShowsItsPageOnTheWhiteBoard() {
        val (_, board) = openRoomShowingItsDrawState(504)
        assertEquals("https://${api.host()}/img/2.png", board.currentContent.url)
    }

    @Test
    fun aStrokeAfterARejectionWithoutAReadableServerCopyIsStillSent() {
        // Every whiteboard set is rejected with ret -1 and an empty drawstate, so no server copy
        // can be read back.
        api.reply("/klian/rtc/multi/room/whiteboard/set", "{\"ret\":-1,\"ent\":{\"version\":4,\"drawstate\":\"\"}}")
        val (screen, board) = openRoomShowingItsDrawState(508)
        val sends = { sent("/klian/rtc/multi/room/whiteboard/set", 508).size }
        // A stroke is a down event and an up event at (50, 50) on the board's first child, with 0
        // for both times.
        fun stroke() = listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP).forEach {
            board.getChildAt(0).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, it, 50f, 50f, 0))
        }
        stroke()
        // the rejection is handled once the stroke's spinner comes down
        waitFor { sends() > 0 && !cn.cydevex.ui.widget.XCProgressHUD.isShowing(screen) }
        // The send count after the first rejection, which the second stroke must raise.
        val before = sends()
        stroke()
        waitFor { sends() > before }
        assertTrue(sends() > before)
    }

    @Test
    fun aLessonNotReadyYetIsFetchedOnlyOnceTheUserConfirms() {
        // status 1 makes the builder ask before going on. The detail reply is a failure, since the
        // test checks only whether the detail is requested.
        api.reply("/klian/ugc/curriculum/multiroom/lesson/basecheck", "{\"ret\":0,\"ent\":{\"rtcver\":1,\"ctype\":2,\"status\":1}}")
        api.reply("/klian/ugc/curriculum/classroom/lesson/detail", "{\"ret\":-1,\"msg\":\"gone\"}")
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val param = com.obvalia.log.Param().put("lessonId", 80L).put("courseType", CourseType.kSingleClass.value)
        com.obvalia.talk.baseservice.route.RouterConstants.openUrl(activity, "/classroom/service/classroom/builder", param)
        // Waits until the latest dialog is a SimpleAlert, the question shown before the detail is
        // fetched.
        waitFor { ShadowDialog.getLatestDialog() is com.obvalia.baselogic.popup.dialog.SimpleAlert }
        val detail = { api.requests().filter { it.path == "/klian/ugc/curriculum/classroom/lesson/detail" && it.body.contains("80") } }
        // Before the tap, no detail request for lesson 80 has gone out.
        assertTrue(detail().isEmpty())
        ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.talk.baselogic.R.id.simple_alert_confirm).performClick()
        waitFor { detail().isNotEmpty() }
        assertTrue(detail().isNotEmpty())
    }
}
