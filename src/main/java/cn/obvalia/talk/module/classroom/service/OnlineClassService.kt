/*
 * Declares an ARouter provider contract for classrooms: one call opens a classroom from any
 * context, and the other enters a given room from an activity, using ids, mode flags and a
 * playback url.
 */
package cn.obvalia.talk.module.classroom.service

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface OnlineClassService : IProvider {
    fun openClassroom(context: Context)

    fun enterClassroom(activity: Activity,
                       roomId: Long,
                       teacherId: Long,
                       serviceType: Int,
                       isReplay: Boolean,
                       scheduleId: Long,
                       isRecordLesson:Boolean,
                       isStartPlay: Boolean,
                       playUrl:String)
}
