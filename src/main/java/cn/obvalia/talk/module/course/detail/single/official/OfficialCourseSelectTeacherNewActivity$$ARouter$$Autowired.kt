/*
 * Copies launch extras from the activity's intent into its autowired fields whenever inject is
 * called with that activity. For each long extra, the field's current value is the default, so a
 * missing extra leaves the field's initial value in place.
 */
package cn.obvalia.talk.module.course.detail.single.official

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import common.base.model.MemberInfo

class `OfficialCourseSelectTeacherNewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if inject is given any other type of object.
        val activity = target as OfficialCourseSelectTeacherNewActivity
        // This is null when the extra is absent. A value of another type is also read as null.
        activity.mCurrentTeacher = activity.intent.getSerializableExtra("currentTeacher") as? MemberInfo
        activity.mSelectTeacherSerialNumber = activity.intent.getLongExtra("requestNumber", activity.mSelectTeacherSerialNumber)
        activity.courseId = activity.intent.getLongExtra("courseId", activity.courseId)
        activity.mFrom = activity.intent.getLongExtra("from", activity.mFrom)
    }
}
