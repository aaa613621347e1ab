/*
 * Opens the picture-book room through the classroom entrance with lesson, kid, cid and room ids
 * and type 2. The test then drives the room through its web-bridge handlers the way the page
 * would. Results are read from the PictureBookUserView tiles in room.container, from the page URL,
 * from started activities and, where nothing on screen shows them, from private fields read by
 * reflection. The tests cover URL building per role, user tiles and their updates, book controls,
 * click events sent to the page, stars, sharing, a picked book opening when the room closes, and
 * video views after joining.
 */
package com.rendavel.classroom.newroom

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obvalia.log.Param
import com.rendavel.classroom.R
import com.rendavel.classroom.router.ClassroomEntrance
import com.rendavel.classroom.router.ClassroomEntranceParam
import com.rendavel.classroom.widgets.PictureBookUserView
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest

/** The picture-book room (on ClassRoomBaseActivity): opened from the classroom entrance, it loads its page, lays out the users the page places and follows the page's book calls. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomPicBookActivityTest {
    /**
     * Collects every bridge callback outcome as text, in arrival order.
     */
    private val answers = mutableListOf<String>()
    /**
     * Collects the room's events pushed to the page through the onEvent callback.
     */
    private val events = mutableListOf<String>()
    private val callback = object : Callback {
        override fun onSuccess(result: Param?) { answers += "ok $result" }
        override fun onError(error: Error?) { answers += "error ${error?.message}" }
    }

    /**
     * Sets all four ids, so the URL check can see each one written in.
     */
    private fun open(): ClassRoomPicBookActivity {
        AppUnderTest.server()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val param = ClassroomEntranceParam().apply { mLessonId = 11; mKId = 22; mCId = 33; mRoomId = 44 }
        ClassroomEntrance.enterClassroom(param, host, "/data/interactive/index.html", "interactive", 2)
        return AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as ClassRoomPicBookActivity
    }

    /** The tile's book state, which only the page's calls set and nothing on the tile shows. */
    private fun bookState(tile: PictureBookUserView, name: String): Any =
        PictureBookUserView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(tile)

    /**
     * Keeps only the tile children, in child order; the two-tile star check depends on that order.
     */
    private fun tiles(room: ClassRoomPicBookActivity) =
        (0 until room.container.childCount).map { room.container.getChildAt(it) }.filterIsInstance<PictureBookUserView>()

    @Test
    fun opensFromTheEntranceAndFollowsThePagesUsersAndBook() {
        val room = open()
        val url = room.webView.url
        // The query keys come in alphabetical order, and ctype=2 matches the 2 passed to
        // enterClassroom.
        assertTrue(url, url.startsWith("file:///data/interactive/index.html?cid=33&ctype=2&kid=22&lessonid=11&roomid=44&width="))
        // With no intensiveType and no start time, the URL fragment is the student role.
        assertTrue(url, url.endsWith("#/student"))

        val handlers = room.webView.webBridge.handlers
        // Registering onEvent gives the room a callback to report tile clicks through later.
        handlers.getValue("classroom.onEvent").handle(Param(), object : Callback {
            override fun onSuccess(result: Param?) { events += result.toString() }
            override fun onError(error: Error?) {}
        })
        val users = JSONObject("""{"userView":[{"user":{"uid":7,"name":"Amy"},"nickName":"Amy R.","showName":true,
            "showUserView":true,"location":{"width":120,"height":90,"left":5,"top":6}}]}""")
        // One user placed gives one tile, sized from its location. The tile shows nickName, not
        // the user's own name.
        handlers.getValue("classroom.installVideoView").handle(Param.fromJson(users), callback)
        assertEquals("ok {\"result\":0}", answers.last())
        val tile = tiles(room).single()
        assertEquals(7L, tile.user.id)
        assertEquals(120, tile.layoutParams.width)
        assertEquals("Amy R.", tile.findViewById<TextView>(R.id.tvUserName).text.toString())

        // The page's update of a user: stars, the book's text line, the audio icon.
        handlers.getValue("classroom.updateVideoView").handle(Param.fromJson(JSONObject(
            """{"uid":7,"starcn":3,"tip":"Page two","online":true,"showVideoIcon":true,"showAudioIcon":false}""")), callback)
        // starcn 3 sets the star count text to "3"; showAudioIcon false hides the audio switch as
        // GONE.
        assertEquals("3", tile.findViewById<TextView>(R.id.tvStarCount).text.toString())
        val tip = tile.findViewById<TextView>(R.id.tvCenterTip)
        assertEquals("Page two", tip.text.toString())
        assertEquals(View.GONE, tile.findViewById<View>(R.id.audio_options).visibility)

        // Page turns: two forward, one back.
        for (isPre in listOf(false, false, true)) {
            // Two turns forward and one back leave bookPage at 1 when counting from 0: 0+1+1-1.
            handlers.getValue("classroom.setBookPageTurn").handle(Param().put("uid", 7L).put("isPre", isPre), callback)
        }
        assertEquals(1, bookState(tile, "bookPage"))
        handlers.getValue("classroom.setBookAutoPlay").handle(Param().put("uid", 7L).put("isAutoPlay", true), callback)
        assertEquals(true, bookState(tile, "bookAutoPlay"))
        // The book text goes into the same centre tip that the update filled.
        handlers.getValue("classroom.setBookText").handle(Param().put("uid", 7L).put("text", "Page three"), callback)
        assertEquals("Page three", tip.text.toString())
        // Hiding the book hides the tip as GONE.
        handlers.getValue("classroom.setBookVisible").handle(Param().put("uid", 7L).put("visible", false), callback)
        assertEquals(View.GONE, tip.visibility)

        // The user's video switch on the tile (its word "Camera", the audio one's "Microphone") is told to the page.
        assertEquals("Microphone", tile.findViewById<View>(R.id.audio_options).contentDescription)
        assertEquals("Camera", tile.findViewById<View>(R.id.video_options).contentDescription)
        // A click on the video switch reaches the page as a userView event with the uid, click
        // true and x and y of 0.
        tile.findViewById<View>(R.id.video_options).performClick()
        assertEquals("{\"userView\":{\"uid\":7,\"click\":true,\"x\":0,\"y\":0}}", events.last())

        // A book locked, then unlocked, is kept on the tile, which stays shown.
        for (isLocked in listOf(true, false)) {
            // Locking and then unlocking leaves bookLocked false, and the tile stays visible
            // throughout.
            handlers.getValue("classroom.setBookLocked").handle(Param().put("uid", 7L).put("isLocked", isLocked), callback)
        }
        assertEquals(View.VISIBLE, tile.visibility)
        assertEquals(false, bookState(tile, "bookLocked"))
        // Every call in this test must have answered with success.
        assertTrue(answers.toString(), answers.all { it.startsWith("ok") })
    }

    @Test
    fun aBookPickedInTheRoomOpensInTheWebPageWhenTheRoomCloses() {
        // The room is opened with only lesson and room ids.
        AppUnderTest.server()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ClassroomEntrance.enterClassroom(ClassroomEntranceParam().apply { mLessonId = 11; mRoomId = 44 },
            host, "/data/interactive/index.html", "interactive", 2)
        // The controller is kept so the room can be destroyed, and the start it makes on closing
        // can be seen.
        val controller = Robolectric.buildActivity(ClassRoomPicBookActivity::class.java, AppUnderTest.nextStartedActivity()).setup()
        // The picked book's name is kept by the room; nothing opens until the room is destroyed.
        controller.get().webView.webBridge.handlers.getValue("classroom.onBookSelected")
            .handle(Param().put("name", "https://books.test/b/5"), callback)
        controller.pause().stop().destroy()
        // The page opened on close carries the picked name as its "url" extra.
        val web = AppUnderTest.nextStartedActivity()
        assertEquals("https://books.test/b/5", web.getStringExtra("url"))
    }

    @Test
    fun theStarsSentLandOnTheUsersTileAndAnEmptyListIsRefused() {
        // Only user 7 gets a tile, so the entry for user 9 in the first list has nowhere to land.
        val room = open()
        val handlers = room.webView.webBridge.handlers
        handlers.getValue("classroom.installUserView").handle(Param.fromJson(JSONObject(
            """{"uid":7,"streamID":"s7","location":{"width":120,"height":90,"left":5,"top":6}}""")), callback)
        val stars = org.json.JSONArray("""[{"uid":7,"sendStarcn":2,"starcn":5},{"uid":9,"sendStarcn":1,"starcn":1}]""")
        handlers.getValue("room.sendFunctionList").handle(Param().put("functions", stars), callback)
        // Idling 3 seconds of the clock lets the star flights finish before the count is read.
        AppUnderTest.idleFor(java.time.Duration.ofSeconds(3))
        // The tile shows starcn 5, the total, not sendStarcn 2.
        assertEquals("5", tiles(room).single().findViewById<TextView>(R.id.tvStarCount).text.toString())
        // Two users' stars set off at the same moment each land on their own tile.
        handlers.getValue("classroom.installUserView").handle(Param.fromJson(JSONObject(
            """{"uid":9,"streamID":"s9","location":{"width":120,"height":90,"left":135,"top":6}}""")), callback)
        // The list names user 9 first. The tiles, in container order 7 then 9, must still end at 6
        // and 2.
        val together = org.json.JSONArray("""[{"uid":9,"sendStarcn":1,"starcn":2},{"uid":7,"sendStarcn":1,"starcn":6}]""")
        handlers.getValue("room.sendFunctionList").handle(Param().put("functions", together), callback)
        AppUnderTest.idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(listOf("6", "2"), tiles(room).map { it.findViewById<TextView>(R.id.tvStarCount).text.toString() })

        // An empty star list is refused with "params invalid".
        handlers.getValue("room.sendFunctionList").handle(Param().put("functions", org.json.JSONArray()), callback)
        assertTrue(answers.toString(), "error params invalid" in answers)
    }

    @Test
    fun aShareOfThePageTakesTheBitmapItIsGiven() {
        // Opens the room normally before sharing.
        val room = open()
        // A tiny 4-by-4 bitmap is enough to check it is handed along.
        val bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
        room.onShare(com.obvalia.web.WebViewShareParams("Book", "Read", "", com.obvalia.baselogic.share.SocialType.kAll, "",
            "https://pages.test/b", "", "", 0, false), bitmap, null, "https://pages.test/b",
            object : com.rendavel.web.callback.OnShareReturnListener {
                override fun onShareClick(socialType: Int) {}
                override fun onShareReturn(success: Boolean, socialType: Int) {}
            }, com.obvalia.baselogic.share.ViewModuleShare.WXMediaType.kImage)
        // Reads the private share field of the SharePanelHelper singleton by reflection. The
        // share's thumbnail must equal the bitmap passed to onShare.
        val share = com.rendavel.classroom.helper.SharePanelHelper::class.java.getDeclaredField("share")
            .apply { isAccessible = true }.get(com.rendavel.classroom.helper.SharePanelHelper.getInstance())
        assertEquals(bitmap, com.obvalia.baselogic.share.ViewModuleShare::class.java.getDeclaredField("thumbnail")
            .apply { isAccessible = true }.get(share))
    }

    @Test
    fun thePageUrlNamesTheRoleTheLessonIsOpenedFor() {
        // Each call opens a fresh room with lesson 11 and room 44, then applies the given changes
        // to the param.
        fun urlFor(configure: ClassroomEntranceParam.() -> Unit): String {
            AppUnderTest.server()
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            val param = ClassroomEntranceParam().apply { mLessonId = 11; mRoomId = 44 }.apply(configure)
            ClassroomEntrance.enterClassroom(param, host, "https://pages.test/pic/index.html", "interactive", 2)
            return (AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as ClassRoomPicBookActivity).webView.url
        }
        // intensiveType 2 gives the review fragment and 3 gives the replay one.
        assertTrue(urlFor { intensiveType = 2 }.endsWith("#/review"))
        assertTrue(urlFor { intensiveType = 3 }.endsWith("#/replay"))
        // A start time makes it a preview: the URL carries the start time where the lesson would be.
        val preview = urlFor { mStartTime = 1700000000 }
        // With a start time, starttime takes the place of lessonid in the query and the fragment
        // becomes preview.
        assertTrue(preview, preview.startsWith("https://pages.test/pic/index.html?cid=0&ctype=2&kid=0&starttime=1700000000&roomid=44&"))
        assertTrue(preview.endsWith("#/preview"))
        // A phone set to Persian still writes the ids in ASCII digits.
        val locale = java.util.Locale.getDefault()
        // The default locale is set to Persian and restored in finally, so later tests keep the
        // old locale. Digits 0, 2, 11 and 44 must still appear in ASCII.
        java.util.Locale.setDefault(java.util.Locale("fa"))
        val student = try { urlFor { } } finally { java.util.Locale.setDefault(locale) }
        assertTrue(student, student.startsWith("https://pages.test/pic/index.html?cid=0&ctype=2&kid=0&lessonid=11&roomid=44&"))
    }

    @Test
    fun joiningTheRoomGivesEachPlacedUserAVideoView() {
        // Destroys the engine and clears RTCEngineFactory's static instance by reflection, so this
        // room's join creates a new engine.
        io.agora.rtc2.RtcEngine.destroy()
        com.rendavel.rtc.rtc.RTCEngineFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val room = open()
        val handlers = room.webView.webBridge.handlers
        handlers.getValue("classroom.installUserView").handle(Param.fromJson(JSONObject(
            """{"uid":7,"streamID":"s7","location":{"width":120,"height":90,"left":5,"top":6}}""")), callback)
        handlers.getValue("room.joinRoom").handle(Param().put("roomID", 44L).put("vendor", 2).put("key", "k"), callback)
        val end = System.currentTimeMillis() + 5000
        // Two answers are awaited: one from installUserView and one from joinRoom.
        while (answers.size < 2 && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue(answers.toString(), answers.last().startsWith("ok"))
        // renderViewMap, keyed by uid, must hold a view for user 7, and that view must sit inside
        // user 7's tile.
        val video = room.renderViewMap.getValue(7L)
        assertEquals(tiles(room).single(), video.parent)
        // Destroys the engine again so later tests start without it.
        io.agora.rtc2.RtcEngine.destroy()
    }
}
