/*
 * Calls the appointment course service through RouterConstants.openUrl on its route, choosing the
 * operation with the method key of a Param. init is handed the course reply's JSON object, and
 * getCourseName then answers from that list. singleClassAppointment and fixedCourseAppointment
 * each start an activity, which the tests read back through AppUnderTest.nextStartedActivity. Each
 * test closes the shared AppUnderTest server before its calls.
 */
package cn.obvalia.junior.appointment.component

import androidx.fragment.app.FragmentActivity
import com.obvalia.account.image.MemberInfo
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.course.KidType
import com.obvalia.talk.baseservice.route.RouterConstants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest

/** The course service keeps the student's courses it is given and names a course, or a grade's sub-course, from them. */
@RunWith(RobolectricTestRunner::class)
class AppointmentCourseServiceTest {

    /**
     * Reads courseName from the result's data. optString gives an empty string when the key is
     * absent, which is what the unnamed cases expect.
     */
    private fun courseName(kid: Long): String =
        RouterConstants.openUrl(null, "/junior_appointment/service/appointment/course",
            Param().apply { put("method", "getCourseName"); put("kid", kid) }).data.optString("courseName")

    @Test
    fun coursesAndGradeSubCoursesAreNamedFromTheGivenList() {
        AppUnderTest.server().close()
        // Kid 6 has k12grade 3 and one sub-course, 61. Kid 7 has a sub-course, 71, but no grade.
        val info = """{"ent":{"majorcurriculuminfo":[{"kid":5,"curriculumtitle":"Phonics"},
            {"kid":6,"curriculumtitle":"Reading","k12grade":3,"subids":[{"kid":61,"curriculumtitle":"Reading 3A"}]},
            {"kid":7,"curriculumtitle":"Maths","subids":[{"kid":71}]}]}}"""
        // handed over as the home page hands it: the reply's JSON object itself
        val init = RouterConstants.openUrl(null, "/junior_appointment/service/appointment/course",
            Param().apply { put("method", "init"); put("curriculumInfo", JSONObject(info)) })

        assertTrue(init.result)
        assertEquals("Phonics", courseName(5))
        // a sub-course is named after its course only under a grade
        assertEquals("Reading", courseName(61))
        // 71 sits under Maths, which has no k12grade, so it gets no name. 99 appears in no list at
        // all.
        assertEquals("", courseName(71))
        assertEquals("", courseName(99))
    }

    @Test
    fun eachBookingTakesTheFlowOfItsOwnKidsCourse() {
        AppUnderTest.server().close()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fun book(kid: Long): String? {
            RouterConstants.openUrl(activity, "/junior_appointment/service/appointment/course",
                Param().apply { put("method", "singleClassAppointment"); put("kid", kid) })
            return AppUnderTest.nextStartedActivity()?.toUri(0)
        }
        // sH5ConfigDomain is a private static, set by reflection so the booking URL has a domain.
        // It is restored to null in finally so later tests don't see it.
        val h5 = com.obvalia.talk.baseservice.query.ServerUrlUtil::class.java.getDeclaredField("sH5ConfigDomain").apply { isAccessible = true }
        h5.set(null, "https://h5.example")
        try {
            // a sinology course opens the sinology teacher chooser; a later English course doesn't
            assertTrue(book(KidDefinition.getCourseId(KidType.OFFICIAL_COURSE_CHINESE))!!.contains("fromchinese"))
            // Written with ?. and == true, so a booking that starts nothing also passes. Only a
            // URI containing fromchinese fails.
            assertFalse(book(KidDefinition.getCourseId(KidType.OFFICIAL_COURSE_ENGLISH))?.contains("fromchinese") == true)
        } finally {
            h5.set(null, null)
        }
    }

    @Test
    fun aCourseBookedWithoutATeacherDoesNotTakeTheLastBookingsTeacher() {
        AppUnderTest.server().close()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Adds the teacher as profile only when one is given, then returns the id of the
        // MemberInfo in the started intent's currentTeacher.
        fun teacherOfBooking(teacher: ServicerProfile?): Long {
            RouterConstants.openUrl(activity, "/junior_appointment/service/appointment/course", Param().apply {
                put("method", "fixedCourseAppointment"); put("kid", 5L); teacher?.let { put("profile", it) } })
            return (AppUnderTest.nextStartedActivity()!!.getSerializableExtra("currentTeacher") as MemberInfo).id
        }
        assertEquals(8L, teacherOfBooking(ServicerProfile(MemberInfo(8L))))
        // Runs right after a booking with teacher 8. A booking with no profile must carry id 0, so
        // no teacher is kept from the previous call.
        assertEquals(0L, teacherOfBooking(null))
    }
}
