/*
 * Opens a classroom from caller-supplied settings: enter copies every constructor value onto a
 * fresh ClassroomRouter and opens it for the activity. Unlike the homework and preview entrances,
 * the type passed to openClassRoom comes from the caller rather than being fixed.
 */
package com.rendavel.classroom.component.entrance

import android.app.Activity
import com.rendavel.classroom.router.ClassroomRouter

class OnlineClassroomEntrance(private val activity: Activity,
                              private val classroomType: Int,
                              private val lessonId: Long,
                              private val roomId: Long,
                              private val orderId: Long,
                              private val classroomVersion: Int,
                              private val playback: Boolean,
                              private val isParent: Boolean,
                              private val popupHighLight: Boolean,
                              private val extra: String = "") : ClassroomEntrance {
    override fun enter() {
        ClassroomRouter.create()
            .roomId(roomId)
            .lessonId(lessonId)
            .classroomVersion(classroomVersion)
            .playback(playback)
            .parent(isParent)
            .orderId(orderId)
            .popupHighLight(popupHighLight)
            .extra(extra)
            .openClassRoom(activity, classroomType)
    }
}
