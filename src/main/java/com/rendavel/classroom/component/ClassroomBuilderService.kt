/*
 * Opens the classroom activity from routed parameters in two steps: parseData copies values from a
 * Param into fields, then startService packs them into a ClassRoomOption and hands it to
 * ClassroomActivityBuilder. The fields are the only link between the two calls, so parseData must
 * run first; otherwise the defaults (0, false and an empty extra) are used.
 */
package com.rendavel.classroom.component

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.classroom.builder.ClassRoomOption
import com.rendavel.classroom.builder.ClassroomActivityBuilder
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/classroom/service/classroom/builder")
class ClassroomBuilderService : RendaVelProvider() {

    private var lessonId: Long = 0L
    private var courseType: Int = 0
    private var isParent: Boolean = false

    //引导浮层
    private var popupHighLight = false

    //外部透传数据
    private var extra: String = ""

    //是否finish父页面
    private var finishedParentActivity = false

    override fun parseData(param: Param) {
        lessonId = param.getLong("lessonId")
        courseType = param.getInt("courseType")
        isParent = param.getBoolean("isParent")
        popupHighLight = param.getBoolean("popupHighLight")
        // Falls back to an empty string so that option.extra is never null.
        extra = param.getString("extra", "")
        finishedParentActivity = param.getBoolean("finishParentActivity")
    }

    /**
     * Always reports success once build() returns; the activity is passed on even when it is null.
     */
    override fun startService(activity: Activity?): RouteResult {
        val option =
            ClassRoomOption(lessonId, CourseType.fromValue(courseType))
        option.isParent = isParent
        option.popupHighLight = popupHighLight
        option.bFinishedParentActivityAfterStart = finishedParentActivity
        option.extra = extra
        ClassroomActivityBuilder(activity, option).build()
        return RouteResult(true)
    }
}
