/*
 * Reports courseware use to the server, sending one request for each material whose id is positive
 * and skipping the rest. The lesson id is added only when it is positive. Each request is tied to
 * the activity's lifecycle owner.
 */
package com.rendavel.classroom.newroom.courseware

import android.app.Activity
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

object CoursewareRequestScope {

    fun reportUsage(activity: Activity, materials: List<CoursewareMaterial>, lessonId: Long) {
        materials.filter { it.id > 0L }.forEach { material ->
            val request = JSONObject().apply {
                put("material_id", material.id)
                if (lessonId > 0L) {
                    put("lessonid", lessonId)
                }
            }
            MyCoursewareNetwork.request(
                "/rtc/teaching/content/user/material/use/report",
                request,
                HttpTaskBuilder.getLifecycleOwner(activity),
                null,
            )
        }
    }
}
