/*
 * Relays teacher-bind events from SingleClassAppointmentUtils to callbacks that callers register
 * under a tag. The callback map and listener live in the companion, so all instances share them.
 * init must run first, since it attaches the listener that fans each bind event out to every
 * registered callback. notifyTeacherBind passes events into SingleClassAppointmentUtils instead of
 * calling the callbacks directly.
 */
package cn.obvalia.junior.appointment.component

import android.content.Context
import cn.obvalia.junior.appointment.utils.SingleClassAppointmentUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.service.AppointmentTeacherBindService

@Route(path = "/junior_appointment/service/teacher/binder")
class TeacherBindService : AppointmentTeacherBindService {

    companion object {
        /**
         * Registering again under an existing tag replaces the earlier callback.
         */
        private val binders = HashMap<Any, (Long, MemberInfo, String) -> Unit>()
        private val teacherBinder = object :
            SingleClassAppointmentUtils.OnPurchaseCourseUserBind {
            override fun onUserBindFrom(id: Long, memberInfo: MemberInfo, from: String) {
                binders.values.forEach {
                    it(id, memberInfo, from)
                }
            }

            // Binds without a "from" value never reach the registered callbacks.
            override fun onUserBind(id: Long, memberInfo: MemberInfo) {}

        }

    }

    override fun init(context: Context?) {

        SingleClassAppointmentUtils.instance.addBindListener(teacherBinder)
    }

    override fun addTeacherBinder(tag: Any, binder: (Long, MemberInfo, String) -> Unit) {
        binders[tag] = binder
    }

    override fun removeTeacherBinder(tag: Any) {
        binders.remove(tag)
    }

    override fun notifyTeacherBind(id: Long, memberInfo: MemberInfo, from: String) {
        SingleClassAppointmentUtils.instance.notifyUserBind(
            id, memberInfo, from
        )
    }
}
