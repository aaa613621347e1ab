/*
 * Opens a homework classroom: enter fills a fresh ClassroomRouter with the lesson id, homework id,
 * position and extra string, then opens it for the activity with the fixed type 3.
 */
package com.rendavel.classroom.component.entrance

import android.app.Activity
import com.rendavel.classroom.router.ClassroomRouter

class HomeworkClassroomEntrance(private val activity: Activity,
                                private val lessonId: Long,
                                private val homeworkId: Long,
                                private val homeworkPosition: Int,
                                private val extra: String = "") : ClassroomEntrance {
    override fun enter() {
        ClassroomRouter.create()
            .lessonId(lessonId)
            .homeworkId(homeworkId)
            .source(homeworkPosition)
            .extra(extra)
            .openClassRoom(activity, 3)
    }

}
