/*
 * Routes a request to open a classroom: parseData copies the request's values into fields, each
 * with a default, and startService later reads those fields to choose and launch one kind of
 * classroom. The launch uses the passed activity or, if that is null, the current top activity
 * from AppLifeMgr. The branches are tried in order, so a playback request with rtcVersion below 1
 * wins over any classroomType. Every call of startService logs one room_enter event whose action
 * names the branch taken, and returns a RouteResult that is true only when something was launched.
 */
package com.rendavel.classroom.component

import android.app.Activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.classroom.component.entrance.HomeworkClassroomEntrance
import com.rendavel.classroom.component.entrance.OnlineClassroomEntrance
import com.rendavel.classroom.component.entrance.PreviewClassroomEntrance
import com.rendavel.classroom.playback.PlayBackClassroomActivity
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.log.lifecycle.AppLifeMgr
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(
    path = "/classroom/service/open/classroom"
)
class EnterClassroomService : RendaVelProvider() {

    private var lessonId: Long = 0L
    private var classroomType: Int = 0
    private var roomId: Long = 0L
    private var orderId: Long = 0L
    private var previewId: Long = 0
    private var homeworkId: Long = 0
    private var homeworkPosition: Int = 0

    private var rtcVersion = 0

    private var extra: String = ""
    private var classroomVersion = 2
    private var isParent = false
    private var popupHighLight = false
    private var playback: Boolean = false
    private var courseName = ""
    private var otherSideAvatar = ""

    /**
     * Missing keys fall back to the defaults shown: classroomVersion defaults to 2 and the other
     * numbers to 0. The request key peerAvatar fills otherSideAvatar, and the key position fills
     * homeworkPosition.
     */
    override fun parseData(param: Param) {
        lessonId = param.getLong("lessonId", 0L)
        classroomType = param.getInt("classroomType", 0)
        extra = param.getString("extra", "")
        roomId = param.getLong("roomId", 0L)
        orderId = param.getLong("orderId", 0L)
        classroomVersion = param.getInt("classroomVersion", 2)
        isParent = param.getBoolean("isParent", false)
        popupHighLight = param.getBoolean("popupHighLight", false)
        playback = param.getBoolean("playback", false)
        rtcVersion = param.getInt("rtcVersion", 0)
        courseName = param.getString("courseName", "")
        otherSideAvatar = param.getString("peerAvatar", "")
        previewId = param.getLong("previewId", 0)
        homeworkId = param.getLong("homeworkId", 0)
        homeworkPosition = param.getInt("position", 0)
    }

    override fun startService(activity: Activity?): RouteResult {
        // An explicit activity takes priority and the top activity is only a fallback. If both are
        // null, nothing is launched and the logged action is topActivity is null.
        val topActivity: Activity? = activity ?: AppLifeMgr.getInstance().getTopActivity()
        var success = false
        val param = Param()
        if (topActivity != null) {
            when {
                // Example: playback true, rtcVersion 0 and classroomType 3 opens the playback
                // screen, not homework. With rtcVersion 1 and classroomType 0, the next branch
                // opens the online entrance with playback set.
                playback && rtcVersion < 1 -> {
                    PlayBackClassroomActivity.open(topActivity, roomId, courseName, otherSideAvatar)
                    success = true
                    param.put("action", "start playback")
                }
                classroomType == 0
                        || classroomType == 1 -> {
                    OnlineClassroomEntrance(
                        activity = topActivity,
                        classroomType = classroomType,
                        lessonId = lessonId,
                        roomId = roomId,
                        orderId = orderId,
                        classroomVersion = classroomVersion,
                        playback = playback,
                        isParent = isParent,
                        popupHighLight = popupHighLight,
                        extra = extra
                    ).enter()
                    success = true
                    param.put("action", "start classroom")
                }
                classroomType == 3 -> {
                    HomeworkClassroomEntrance(
                        activity = topActivity,
                        lessonId = lessonId,
                        homeworkId = homeworkId,
                        homeworkPosition = homeworkPosition,
                        extra = extra
                    ).enter()
                    success = true
                    param.put("action", "start homework")
                }
                classroomType == 5 -> {
                    PreviewClassroomEntrance(
                        activity = topActivity, lessonId = lessonId, previewId = previewId,
                        extra = extra
                    ).enter()
                    success = true
                    param.put("action", "start preview")
                }
                else -> {
                    success = false
                    param.put("action", "unknown classType")
                }
            }
        } else {
            param.put("action", "topActivity is null")
        }
        // Runs on every path, including the null-activity and unknown-type cases.
        TKLog.logEvent("room_enter", param)
        return RouteResult(success)
    }
}
