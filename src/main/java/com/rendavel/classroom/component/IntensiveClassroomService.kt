/*
 * Opens an intensive classroom from a route request, either directly from ids in the request or
 * after asking the server which lesson and room to use. parseData reads lowercase keys into
 * fields. startService opens at once when stamp is 0; otherwise it sends getCourseDetail with
 * courseId and stamp and continues in the OnGetCourseDetail callbacks. Each callback logs event
 * 9153 with the time elapsed since the request was sent, and openClassroom builds the
 * ClassroomRouter from the fields plus the lesson and room ids it is given.
 */
package com.rendavel.classroom.component

import android.app.Activity

import androidx.lifecycle.LifecycleOwner

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.classroom.helper.ClassRoomDialogHelper
import com.rendavel.classroom.router.ClassroomRouter
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.talk.baseui.toast.RendavelToastUtils

@Route(path = "/classroom/aiclass/direct/enter")
class IntensiveClassroomService : RendaVelProvider() {

    private var courseWareId: Long = 0L
    private var lessonId: Long = 0L
    private var roomId: Long = 0L
    /**
     * courseId and stamp are not private; both are sent to the server and copied into the logged
     * events.
     */
    var courseId: Long = 0L
    var stamp: Long = 0L
    private var startTime: Long = 0L
    private var secVersion: Int = 0
    private var classType: Int = 0

    override fun parseData(param: Param) {
        startTime = param.getLong("starttime", 0L)
        stamp = param.getLong("stamp", 0L)
        lessonId = param.getLong("lessonid", 0L)
        roomId = param.getLong("roomid", 0L)
        courseWareId = param.getLong("cid", 0L)
        courseId = param.getLong("kid", 0L)
        secVersion = param.getInt("secver", 0)
        classType = param.getInt("interactiveclasstype", 0)
    }

    /**
     * The result only reports that the work was started. With a non-null activity it returns true
     * at once, before any server reply, even if the request later fails or the user declines the
     * dialog.
     */
    override fun startService(activity: Activity?): RouteResult {
        if (activity != null) {
            if (stamp == 0L) {
                openClassroom(activity, lessonId, roomId)
            } else {
                val startRequestTime = System.currentTimeMillis()
                getCourseDetail(null, courseId, stamp, object : OnGetCourseDetail {
                    // lessonId and roomId here are the server's values and shadow the fields
                    // parsed from the request, so the classroom opens with the server's ids.
                    override fun onGetCourseDetail(lessonId: Long, roomId: Long, status: Int) {
                        val param = Param()
                        param.put("elapsed", System.currentTimeMillis() - startRequestTime)
                        param.put("kid", courseId)
                        param.put("stamp", stamp)
                        param.put("status", 200)
                        TKLog.logEventWithId(9153, param)

                        // Status 0 opens straight away. Any other value first shows the enter tips
                        // dialog and opens only when the user confirms.
                        if (status == 0) {
                            openClassroom(activity, lessonId, roomId)
                            return
                        }
                        ClassRoomDialogHelper.enterClassRoomTips(
                            activity,
                            object : ClassRoomDialogHelper.EnterClassRoomTipsListener {
                                override fun enterClassRoomTips(isConfirm: Boolean) {
                                    if (isConfirm) {
                                        openClassroom(activity, lessonId, roomId)
                                    }
                                }
                            }
                        )
                    }

                    // msg may be null; the toast receives it as is, while the logged error falls
                    // back to server error.
                    override fun onGetCourseDetailFailed(msg: String?) {
                        RendavelToastUtils.showLENGTH_LONG(msg)
                        val param = Param()
                        param.put("elapsed", System.currentTimeMillis() - startRequestTime)
                        param.put("kid", courseId)
                        param.put("stamp", stamp)
                        param.put("status", 0)
                        param.put("error", msg ?: "server error")
                        TKLog.logEventWithId(9153, param)
                    }
                })
            }
            return RouteResult(true)
        }
        return RouteResult(false)
    }

    /**
     * secVersion is passed as the classroom type and classType as the intensive type, and the 2
     * given to openClassRoom is fixed for this route. cId, kId and startTime come from the fields,
     * while lesson and room come from the arguments.
     */
    internal fun openClassroom(activity: Activity, lessonId: Long, roomId: Long) {
        ClassroomRouter.create()
            .cId(courseWareId)
            .kId(courseId)
            .lessonId(lessonId)
            .roomId(roomId)
            .startTime(startTime)
            .classroomType(secVersion)
            .intensiveType(classType)
            .openClassRoom(activity, 2)
    }

    private fun getCourseDetail(
        lifecycleOwner: LifecycleOwner?,
        courseId: Long,
        stamp: Long,
        listener: OnGetCourseDetail?
    ) {
        HttpTaskBuilder("/ugc/interactclass/classroomtime/lesson/info").setLifecycleOwner(lifecycleOwner)
            .addParam("kid", courseId)
            .addParam("stamp", stamp)
            .setListener {
                val result = it.result
                // On success, the listener is called only when data.ent.classroominfo exists. If
                // ent or classroominfo is missing, or listener is null, neither callback runs.
                // Missing lessonid, roomid or roomuserstatus read as 0, so an absent status leads
                // to opening without the dialog.
                if (result.success) {
                    val jsonObject = result.data
                    val room = jsonObject?.optJSONObject("ent")
                    if (room != null) {
                        val status = room.optInt("roomuserstatus")
                        val classRoomObject = room.optJSONObject("classroominfo")
                        if (classRoomObject != null && listener != null) {
                            listener.onGetCourseDetail(
                                classRoomObject.optLong("lessonid"),
                                classRoomObject.optLong("roomid"),
                                status
                            )
                        }
                    }
                } else {
                    listener?.onGetCourseDetailFailed(result.errorMessage())
                }
            }.execute()
    }

}
