package com.rendavel.classroom.newroom

import android.app.Activity
import android.content.Intent
import com.rendavel.classroom.router.ClassroomEntrance
import com.rendavel.classroom.router.ClassroomEntranceParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest

/** The homework room (landscape, on the new-room screen): opened from the classroom entrance, it builds its page URL from the extras. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomHomeworkActivityTest {

    @Test
    fun opensFromTheEntranceWithItsPageUrl() {
        AppUnderTest.server()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val param = ClassroomEntranceParam().apply { mLessonId = 11; mHomeworkId = 5; mSource = 2; mExtra = "mode=1" }
        ClassroomEntrance.enterClassroom(param, host, "/data/review/index.html", "classroom_review", 3)
        val room = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as ClassRoomHomeworkActivity
        assertEquals("file:///data/review/index.html?homeworkid=5&lessonid=11&src=2&mode=1", room.webView.url)
    }

    @Test
    fun testUrlIsUsedAsGivenEvenWithoutAHomework() {
        val room = open(Intent().putExtra("test_url", "http://127.0.0.1/review?x=1"))
        assertEquals("http://127.0.0.1/review?x=1", room.webView.url)
    }

    @Test
    fun withoutAHomeworkIdTheRoomDoesNotOpen() {
        // Read before creation: the new-room screen's onCreate goes on to load the page after a failed
        // initData (see the README), so the rule is checked on initData itself.
        val room = Robolectric.buildActivity(ClassRoomHomeworkActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ClassRoomHomeworkActivity::class.java)
                .putExtra("lessonId", 11L).putExtra("project_path", "/data/review/index.html")).get()
        assertFalse(room.initData())
    }

    @Test
    fun anHttpProjectPathIsKeptAndNoExtraAddsNothing() {
        val room = open(Intent().putExtra("homeworkId", 5L).putExtra("project_path", "https://pages.test/review/index.html"))
        assertEquals("https://pages.test/review/index.html?homeworkid=5&lessonid=0&src=0", room.webView.url)
    }

    private fun open(intent: Intent): ClassRoomHomeworkActivity =
        Robolectric.buildActivity(ClassRoomHomeworkActivity::class.java,
            intent.setClass(RuntimeEnvironment.getApplication(), ClassRoomHomeworkActivity::class.java)).setup().get()
}
