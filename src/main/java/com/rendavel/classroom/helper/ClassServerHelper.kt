package com.rendavel.classroom.helper

import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * Posts the classroom's requests to the app's server and hands the finished task to the listener.
 */
object ClassServerHelper {

    @JvmStatic
    fun post(path: String, data: JSONObject?, listener: HttpTask.Listener?): HttpTask {
        return HttpTaskBuilder(path)
            .setParams(data)
            .setListener(listener)
            .execute()
    }
}
