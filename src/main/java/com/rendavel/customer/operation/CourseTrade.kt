package com.rendavel.customer.operation

import android.content.Context
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * The home tab's course requests: the course groups of the category row. The listener gets the
 * finished task whether or not it succeeded.
 */
object CourseTrade {
    fun getCourseGroupList(context: Context?, listener: HttpTask.Listener) {
        HttpTaskBuilder("/course/group/list")
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener(listener)
            .execute()
    }
}
