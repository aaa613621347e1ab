/*
 * Copies the launch intent's extras into the fields of an AppointmentTimePickerActivity, using the
 * same keys as that activity's @Autowired annotations. ARouter's inject call on the activity ends
 * up here. The target is cast once, then each extra is read and written into its matching field.
 */
package cn.obvalia.junior.appointment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo

class `AppointmentTimePickerActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if any other object is passed in.
        val substitute = `object` as AppointmentTimePickerActivity
        // An absent extra gives null, and a stored value of another class fails this cast.
        substitute.mCurrentTeacher = substitute.intent.getSerializableExtra("currentTeacher") as MemberInfo?
        substitute.mSelectTeacherSerialNumber = substitute.intent.getLongExtra("requestNumber", substitute.mSelectTeacherSerialNumber)
        substitute.courseId = substitute.intent.getLongExtra("courseId", substitute.courseId)
        substitute.mFrom = substitute.intent.getLongExtra("from", substitute.mFrom)
        substitute.sid = substitute.intent
            .getLongExtra("sid", substitute.sid)
        substitute.stype = substitute.intent
            .getIntExtra("stype", substitute.stype)
        substitute.ctype = substitute.intent
            .getIntExtra("ctype", substitute.ctype)
        substitute.afterAction = substitute
            .intent.getIntExtra("afterAction", substitute.afterAction)
    }

}
