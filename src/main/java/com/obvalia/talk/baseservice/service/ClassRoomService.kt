package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 *  提供进入上课界面的接口
 */
interface ClassRoomService : IProvider {

    /**
     * 直接进入课程
     *
     * @param activity 入口界面
     * @param lessonId 课程id
     * @param roomId 房间id
     * @param extra 跳转的参数
     */
    fun enterClassRoomRecord(activity: Activity, lessonId: Long, roomId: Long, extra: String)

    /**
     * 直接进入老师直播课程
     *
     * @param activity 入口界面
     * @param lessonId 课程id
     * @param roomId 房间id
     * @param extra 跳转的参数
     */
    fun enterClassRoomRecordByTeacher(activity: Activity, lessonId:Long, roomId:Long, extra: String)

    /**
     * Differs from the next overload by the rtype Int third argument and no playback flag; most
     * arguments are Long, so order mistakes still compile.
     */
    fun enterClassRoomRecord(activity: Activity,
                             cid: Long,
                             rtype: Int,
                             kid: Long,
                             reviewId: Long,
                             taskId: Long,
                             lessonId: Long,
                             roomId: Long)

    /**
     * 进入课程
     *
     * @param activity 当前入口界面
     * @param cid 教材id
     * @param kid 孩子id
     * @param reviewId 回顾id
     * @param taskId 订单id
     * @param lessonId 课程id
     * @param roomId 房间id
     * @param playback 是否是回放课程
     */
    fun enterClassRoomRecord(activity: Activity,
                             cid: Long,
                             kid: Long,
                             reviewId: Long,
                             taskId: Long,
                             lessonId: Long,
                             roomId: Long,
                             playback: Boolean = false)

    /**
     * 课前等待
     *
     * @param activity 用于跳转页面
     * @param extra 跳转的参数
     */
    fun enterClassRoomPrepare(activity: Activity, extra: String)

    /**
     * roomId defaults to 0, so callers without one may omit it.
     */
    fun enterClassRoomPrepare(activity: Activity, kid: Long, secid: Long, prepareStatus: Int, roomId: Long = 0)

    /**
     * The Boolean answer comes through function, not a return value.
     */
    fun checkShowDistributeDialogInClass(function: (Boolean) -> Unit)

    /**
     * purchaseInfo is Any? and may be null.
     */
    fun leaveClassroom(lessonId: Long, roomId: Long, teacherId: Long, starCount: Int, reserveTime: Long, purchaseInfo: Any?)
}
