/*
 * Checks the teacher-bind service fetched by its ARouter path. Each tag holds one binder, a later
 * registration under the same tag replaces the earlier one, and bindTeacher fans out to every
 * binder still registered.
 */
package cn.obvalia.junior.appointment.component

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest

/** A teacher bound to a course reaches every binder registered by tag, and no longer one that was removed. */
@RunWith(RobolectricTestRunner::class)
class AppointmentTeacherBindServiceImplTest {

    @Test
    fun aBindReachesTheRegisteredBindersOnly() {
        AppUnderTest.server().close()
        val service = ARouter.getInstance().build("/junior_appointment/service/teacher/binder")
            .navigation() as AppointmentTeacherBindService
        val got = mutableListOf<String>()
        service.registerBinder("a") { kid, member, from -> got.add("a:$kid:${member.id()}:$from") }
        service.registerBinder("b") { kid, _, _ -> got.add("b:$kid") }
        // Registering a tag again replaces its binder.
        service.registerBinder("b") { kid, _, _ -> got.add("b2:$kid") }

        service.bindTeacher(5L, MemberInfo(7L), "course")
        service.unRegisterBinder("a")
        // After tag a is removed, the second bind (kid 6) reaches only b2, so the expected list
        // has no a:6 entry.
        service.bindTeacher(6L, MemberInfo(7L), "course")

        // Sorting makes the check independent of the order in which the service calls its binders.
        assertEquals(listOf("a:5:7:course", "b2:5", "b2:6"), got.sorted())
        // Removes the remaining tag so the service holds no binder after the test.
        service.unRegisterBinder("b")
    }
}
