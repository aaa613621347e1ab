/*
 * Shows the first-lesson level dialog with a student, a remark, a one-item level list with that
 * item chosen, request code 7, lesson info and a country. It then reads the shown views from the
 * latest dialog's decor view. A click on the level row must start the level-select activity for
 * result with the same request code, and close the dialog.
 */
package com.rendavel.classroom.level

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import com.rendavel.classroom.R
import com.rendavel.classroom.model.LessonInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The first-lesson level dialog shows the student, the remark and the chosen level; its level row (LevelHolder) opens the level list. */
@RunWith(RobolectricTestRunner::class)
class SelectClassCourseLevelDialogTest {
    @Test
    fun showsStudentRemarkAndLevel() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val user = MemberInfo().parseJson(JSONObject().put("uid", 3).put("name", "Leo"))
        // The level is parsed with a number and a display name; the dialog row shows the name.
        val level = ClassCourseLevel().parse(JSONObject().put("level", 2).put("name", "Level 2"))
        // A trial lesson with a last-lesson text; the lesson row is expected to be visible and to
        // show that text.
        val info = LessonInfo.parse(JSONObject().put("istrial", true).put("lastlessoninfo", "Unit 3"))
        // The 7 passed here is the request code checked on the started activity further down.
        SelectClassCourseLevelDialog(user, "shy", arrayListOf(level), level, activity, 7, info, "Spain").show()
        // Idling the main looper runs whatever show() queued before any view is read.
        ShadowLooper.idleMainLooper()

        val root = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("Leo", root.findViewById<TextView>(R.id.tvContent1).text.toString())
        assertEquals("shy", root.findViewById<TextView>(R.id.tvRemark).text.toString())
        assertEquals("Level 2", root.findViewById<TextView>(R.id.tvLevel).text.toString())
        // The country is shown after a "Country:" prefix with no space.
        assertEquals("Country:Spain", root.findViewById<TextView>(R.id.tvCountry).text.toString())
        assertEquals("Unit 3", root.findViewById<TextView>(R.id.tvSomeLesson).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tvSomeLesson).visibility)

        root.findViewById<View>(R.id.tvLevel).performClick()
        ShadowLooper.idleMainLooper()
        // Takes the next intent the activity started for result, together with its request code.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ClassCourseLevelSelectActivity::class.java.name, started.intent.component!!.className)
        assertEquals(7, started.requestCode)
        // The click that opens the list also leaves the dialog no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
