/*
 * Opens a preview classroom: enter sets the lesson id, preview id and extra string on a fresh
 * ClassroomRouter and opens it with the fixed type 5.
 */
package com.rendavel.classroom.component.entrance

import android.app.Activity
import com.rendavel.classroom.router.ClassroomRouter

class PreviewClassroomEntrance(private val activity: Activity,
                               private val lessonId: Long,
                               private val previewId: Long,
                               private val extra: String = "") : ClassroomEntrance {
    override fun enter() {
        ClassroomRouter.create()
            .lessonId(lessonId)
            .previewId(previewId)
            .extra(extra)
            .openClassRoom(activity, 5)
    }

}
