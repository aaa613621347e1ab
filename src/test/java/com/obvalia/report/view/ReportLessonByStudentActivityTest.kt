/*
 * Opens a student's lesson report through the activity's open() with a stubbed list of issue
 * types. It tries a report with no type, then with too few words, and checks that neither sends
 * anything. It then checks that a full report names the lesson, teacher, type and text.
 */
package com.obvalia.report.view

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.obvalia.report.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * A student's report of a lesson problem: the issue types come from the server; nothing is sent
 * without a type or with fewer than five words; a full report names the lesson, teacher and type.
 */
@RunWith(RobolectricTestRunner::class)
class ReportLessonByStudentActivityTest {

    private fun waitFor(check: () -> Boolean) {
        // Tries up to 200 times, each with 20 ms of idle time in the app and 20 ms of real sleep.
        // It returns quietly when the check never holds, so waitFor { false } simply waits the
        // full time.
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
    }

    /**
     * Reads the latest toast's text by joining every TextView found in its view tree; with no
     * toast it gives "".
     */
    private fun toast(v: View? = ShadowToast.getLatestToast()?.view): String = when (v) {
        is TextView -> v.text.toString()
        is android.view.ViewGroup -> (0 until v.childCount).joinToString("") { toast(v.getChildAt(it)) }
        else -> ""
    }

    @Test
    fun aReportNeedsATypeAndFiveWordsAndIsSentForTheLesson() {
        com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn().use { api ->
            api.reply("/klian/teacherapi/feedback/userreportquestion/config", """{"ret":0,"ent":{"data":{"items":[
                {"questiontype":3,"questiontypedesc":"No sound"},{"questiontype":7,"questiontypedesc":"Late"}]}}}""")
            api.reply("/klian/teacherapi/feedback/userreportquestion/create", """{"ret":0}""")
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            // The ids 11, 22 and 33 come back in the body as secid, lessonid and teaid.
            ReportLessonByStudentActivity.open(host, 11L, 22L, 33L)
            val page = AppUnderTest.launch(shadowOf(host).nextStartedActivity)
            val types = page.findViewById<ListView>(R.id.listTypes)
            // The issue types arrive from the server, so the list is filled only after the config
            // reply.
            waitFor { types.adapter != null }
            val commit = page.findViewById<View>(R.id.textCommit)
            val words = page.findViewById<EditText>(R.id.textInputWords)
            val created = { api.requests().any { it.path.endsWith("/userreportquestion/create") } }

            words.setText("The teacher could not hear me")
            commit.performClick()
            // Text alone is not enough: with no type chosen, the select-type toast appears.
            assertEquals(page.getString(R.string.report_lesson_select_null), toast())

            page.findViewById<View>(R.id.textSelectType).performClick()
            assertEquals(View.VISIBLE, types.visibility)
            // Position 1 is the second item, "Late", with questiontype 7. Choosing it fills the
            // field and hides the list.
            types.performItemClick(null, 1, 1L)
            assertEquals("Late", page.findViewById<TextView>(R.id.textSelectType).text.toString())
            assertEquals(View.GONE, types.visibility)

            words.setText("a b c d")
            commit.performClick()
            assertEquals(page.getString(R.string.report_lesson_message_size_insufficient), toast())
            // Waits the full time, so a request sent late would still show up before the check.
            waitFor { false }
            assertFalse(created())

            // Five letters with no spaces pass where "a b c d" failed, so spaces do not count
            // toward the five.
            words.setText("abcde")
            commit.performClick()
            waitFor { page.isFinishing }
            // The first create request is read, since only this last commit may have sent one.
            val sent = JSONObject(api.requests().first { it.path.endsWith("/userreportquestion/create") }.body)
            assertEquals(22L, sent.getLong("lessonid"))
            assertEquals(11L, sent.getLong("secid"))
            assertEquals(33L, sent.getLong("teaid"))
            assertEquals(7, sent.getInt("questiontype"))
            assertEquals("abcde", sent.getString("questiondesc"))
            assertTrue(page.isFinishing)
        }
    }
}
