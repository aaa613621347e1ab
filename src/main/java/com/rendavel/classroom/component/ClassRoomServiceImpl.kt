/*
 * Exposes the classroom module to other modules through ARouter. Each method turns its arguments
 * into a ClassroomRouter chain and opens the classroom, or it hands the work to an HTTP check or
 * to ClassroomLeavingHandler. The enter methods differ only in which router fields they set and in
 * the number passed to openClassRoom. The service keeps no state of its own, and the in-class
 * check reads the current room and lesson from NewClassRoomHelper.
 */
package com.rendavel.classroom.component

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.classroom.base.helper.NewClassRoomHelper
import com.rendavel.classroom.leave.ClassroomLeavingHandler
import com.rendavel.classroom.router.ClassroomRouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.course.base.CoursePurchase
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.service.ClassRoomService

@Route(
    name = "在线教室模块对外提供的接口",
    path = "/classroom/service/classroom"
)
class ClassRoomServiceImpl : ClassRoomService {
    override fun init(context: Context?) {

    }

    /**
     * 开始上课准备页面，如果直播进行中，会跳转到直播页面
     * @param activity  启动课程页面的activity
     * @param kid 课程id
     * @param secid “准备”这个环节形成一个二级单元，这里是这个二级单元的id
     * @param prepareStatus 预习状态
     * @param roomId roomId
     */
    override fun enterClassRoomPrepare(
        activity: Activity,
        kid: Long,
        secid: Long,
        prepareStatus: Int,
        roomId: Long
    ) {
        // Only kid, secid, prepareStatus and roomId are set; the extra-string overload below opens
        // with the same value, 6.
        ClassroomRouter.create().kId(kid).secId(secid).prepareStatus(prepareStatus)
            .roomId(roomId).openClassRoom(activity, 6)
    }

    /**
     * 上课记录
     * @param activity  启动课程页面的activity
     * @param cid 课程cid
     * @param kid 课节id
     * @param reviewId 作业id
     * @param taskId 班级作业id
     * @param playback 是否回放
     */
    override fun enterClassRoomRecord(
        activity: Activity,
        cid: Long,
        kid: Long,
        reviewId: Long,
        taskId: Long,
        lessonId: Long,
        roomId: Long,
        playback: Boolean
    ) {
        // For course type 7 the fields are packed into a query string and passed to the
        // four-argument overload, and taskId is dropped. Example: cid 3, kid 9, lessonId 5, roomId
        // 8, reviewId 2 and playback true give
        // "?lessonid=5&kid=9&cid=3&roomid=8&rewid=2&evaluation=1#/replay"; with playback false the
        // suffix is "#/student".
        if (7 == KidDefinition.getCourseType(kid)) {
            enterClassRoomRecord(
                activity,
                lessonId,
                roomId,
                "?lessonid=" + lessonId + "&kid=" + kid + "&cid=" + cid + "&roomid=" + roomId + "&rewid=" + reviewId + "&evaluation=1" + if (playback) "#/replay" else "#/student"
            )
        } else {
            ClassroomRouter.create().cId(cid).kId(kid)
                .rewId(reviewId)
                .taskId(taskId)
                .lessonId(lessonId)
                .roomId(roomId)
                .playback(playback)
                .openClassRoom(activity, 4)
        }
    }

    override fun enterClassRoomPrepare(activity: Activity, extra: String) {
        ClassroomRouter.create().extra(extra)
            .openClassRoom(activity, 6)
    }

    override fun enterClassRoomRecord(
        activity: Activity,
        cid: Long,
        rtype: Int,
        kid: Long,
        reviewId: Long,
        taskId: Long,
        lessonId: Long,
        roomId: Long
    ) {
        // Unlike the overload above, this one sets rType and always opens with playback false.
        ClassroomRouter.create().cId(cid).kId(kid)
            .rewId(reviewId)
            .taskId(taskId)
            .lessonId(lessonId)
            .roomId(roomId)
            .rType(rtype)
            .playback(false)
            .openClassRoom(activity, 4)
    }

    override fun enterClassRoomRecord(
        activity: Activity,
        lessonId: Long,
        roomId: Long,
        extra: String
    ) {
        // Routes the same way as enterClassRoomRecordByTeacher below: lessonId, roomId and the raw
        // extra string, opened with 4.
        ClassroomRouter.create().lessonId(lessonId).roomId(roomId).extra(extra)
            .openClassRoom(activity, 4)
    }

    override fun checkShowDistributeDialogInClass(function: (show: Boolean) -> Unit) {
        // Without both a room id and a lesson id from NewClassRoomHelper there is nothing to
        // check, so the callback gets false and no request is made.
        if (NewClassRoomHelper.getRoomId() == 0L || NewClassRoomHelper.getLessonId() == 0L) {
            function.invoke(false)
            return
        }
        HttpTaskBuilder("/kidapi/ugc/curriculum/dispatch/showinroom/check").
        addParam("roomid",NewClassRoomHelper.getRoomId()).
        addParam("lessonid",NewClassRoomHelper.getLessonId()).
        setLifecycleOwner(null).setListener{
            if (it.result.success) {
                // The answer is data.ent.showinroom. A missing data object, ent object or key
                // gives false, and so does an unsuccessful result.
                function.invoke(it.result.data?.optJSONObject("ent")?.optBoolean("showinroom") ?: false)
            } else{
                function.invoke(false)
            }
        }.execute()

    }

    override fun enterClassRoomRecordByTeacher(
        activity: Activity,
        lessonId: Long,
        roomId: Long,
        extra: String
    ) {
        ClassroomRouter.create().lessonId(lessonId).roomId(roomId).extra(extra)
            .openClassRoom(activity, 4)
    }

    override fun leaveClassroom(
        lessonId: Long,
        roomId: Long,
        teacherId: Long,
        starCount: Int,
        reserveTime: Long,
        purchaseInfo: Any?
    ) {
        // Parent builds take the teacher path with starCount and the purchase info, which is
        // passed only when it is a CoursePurchase; teacherId and reserveTime are ignored there.
        // Other builds take the student path and ignore starCount and purchaseInfo.
        if (BaseApp.isParentBuild()) {
            ClassroomLeavingHandler.teacherLeaveClassroom(lessonId,roomId,starCount,
                                                          if (purchaseInfo is CoursePurchase) purchaseInfo else null
            )
        }else{
            ClassroomLeavingHandler.studentLeaveClassroom(lessonId,roomId,teacherId,reserveTime)
        }
    }

}
