/*
 * Drives CourseTypeOperation against the test server. A reply with one K12 course and its subjects
 * reaches the list callback and not the fixed one, while a reply with one forbidden course shows
 * the server's alert as a toast and calls neither callback. Both calls complete asynchronously, so
 * waitFor polls the main looper until a condition holds.
 */
package cn.obvalia.junior.appointment.operation

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.appointment.model.SelectCourseContent
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest

/** The courses a child can book: a single K12 course goes to the list with its subjects; a single forbidden one only tells why. */
@RunWith(RobolectricTestRunner::class)
class CourseTypeOperationTest {

    /**
     * Polls up to 200 rounds of a main-looper idle plus a 20 ms sleep, which is about 4 seconds at
     * most; on timeout it just returns, and the assertions that follow then fail.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Returns the latest toast's plain text. When that text is null or empty, it falls back to the
     * first TextView found depth-first in the toast's custom view.
     */
    private fun toastText(): String? {
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() } ?: find(ShadowToast.getLatestToast()?.view)
    }

    @Test
    fun aK12CourseListsItsSubjectsAndAForbiddenOneOnlyTellsWhy() {
        val api = AppUnderTest.server()
        val withTeacher = "/klian/kidapi/ugc/curriculum/student/hold/withteaid"
        // Points DispatchCenter at the test server's host so the operations' requests reach the
        // scripted replies.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        api.reply(withTeacher, "{\"ret\":0,\"ent\":{\"majorcurriculuminfo\":[" +
            "{\"kid\":3,\"sid\":4,\"curriculumtitle\":\"Grade 2\",\"k12grade\":2,\"teaid\":7," +
            "\"subids\":[{\"kid\":31,\"curriculumtitle\":\"Maths\"},{\"kid\":32,\"curriculumtitle\":\"English\"}]}]}," +
            "\"ext\":{\"userinfos\":{\"7\":{\"uid\":7,\"name\":\"Ms Lee\"}}}}")
        var more: List<SelectCourseContent>? = null
        // The fixed-course callback throws, so the test fails if a single course is treated as
        // fixed.
        CourseTypeOperation.courseTypeWithTeacherId(activity, 7L, { throw AssertionError("one course, yet fixed") }) { more = it }
        waitFor { more != null }

        val course = more!!.single()
        assertEquals(listOf(31L, 32L), course.subCourses.map { it.kid })
        assertEquals(2, course.subCourses[1].grade)
        assertEquals(7L, course.teacherInfo!!.id())
        // Confirms that the teacher id passed in, 7, was sent as teaid in the request body.
        assertEquals(7L, JSONObject(api.requests().last { it.path == withTeacher }.body).getLong("teaid"))

        api.reply("/klian/kidapi/appointment/bind/coursetype/list", "{\"ret\":0,\"ent\":{\"majorcurriculuminfo\":[" +
            "{\"kid\":5,\"fixedforbid\":true,\"fixedforbidalert\":\"Ask your adviser\"}]}}")
        var called = false
        CourseTypeOperation.studyPlanCourseTypeList(activity, { called = true }) { called = true }
        waitFor { toastText() == "Ask your adviser" }
        assertEquals("Ask your adviser", toastText())
        assertTrue(!called)
        api.close()
    }
}
