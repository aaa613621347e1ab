package com.obvalia.course

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo

/**
 * Opens the teacher list of an official course: the current teacher (if any), the course and the
 * request number the list books under, passed under the keys the list page reads.
 */
object OfficialCourseSelectTeacher {
    @JvmStatic
    fun open(activity: Activity?, currentTeacher: MemberInfo?, courseId: Long, requestNumber: Long) {
        ARouter.getInstance()
            .build("/junior_appointment/select/single/teacher")
            .withSerializable("currentTeacher", currentTeacher)
            .withLong("courseId", courseId)
            .withLong("requestNumber", requestNumber)
            .navigation(activity)
    }
}
