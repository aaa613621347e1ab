/*
 * Lets callers register tagged callbacks for teacher binding events through one shared listener.
 * init registers that listener, TEACHER_BINDER, with SingleClassAppointmentUtils, and
 * TEACHER_BINDER passes each event on to every registered callback. bindTeacher hands a binding
 * straight to the same utility. The callbacks live in a companion map, so every instance of the
 * service shares them.
 */
package cn.obvalia.junior.appointment.component

import android.content.Context
import cn.obvalia.junior.appointment.component.data.OnPurchaseCourseUserBind
import cn.obvalia.junior.appointment.component.data.SingleClassAppointmentUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService

@Route(path = "/junior_appointment/service/teacher/binder")
class AppointmentTeacherBindServiceImpl : AppointmentTeacherBindService {

    companion object {
        /**
         * Keyed by tag. Registering a tag that is already present replaces its callback. The
         * callbacks run in HashMap order, which is not defined.
         */
        private val TEACHER_BINDER_FUNCTIONS =
            hashMapOf<Any, (kid: Long, memberInfo: MemberInfo, from: String) -> Unit>()

        private val TEACHER_BINDER = object : OnPurchaseCourseUserBind {
            override fun onBindFrom(kid: Long, memberInfo: MemberInfo, from: String) {
                // Runs every callback registered at the moment of the event with the same kid,
                // member and origin.
                TEACHER_BINDER_FUNCTIONS.values.forEach {
                    it.invoke(kid, memberInfo, from)
                }
            }
        }
    }

    override fun bindTeacher(kid: Long, memberInfo: MemberInfo, from: String) {
        SingleClassAppointmentUtils.bindTeacher(kid, memberInfo, from)
    }

    override fun init(context: Context?) {
        // Registered callbacks are reached only through TEACHER_BINDER, so they depend on init
        // having run.
        SingleClassAppointmentUtils.registerUserBindListener(TEACHER_BINDER)
    }

    override fun registerBinder(tag: Any, binder: (Long, MemberInfo, String) -> Unit) {
        TEACHER_BINDER_FUNCTIONS[tag] = binder
    }

    override fun unRegisterBinder(tag: Any) {
        TEACHER_BINDER_FUNCTIONS.remove(tag)
    }
}
