/*
 * Asks the server for the audition status of a small-class course and hands the parsed result to a
 * callback. Only a successful response reaches the callback, so a failed request ends with no call
 * at all.
 */
package com.obvalia.course.category.operation

import com.obvalia.course.category.model.AuditionStatus
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONException
import org.json.JSONObject

object CategoryOperation {

    /**
     * 查询小班课试听状态，请求成功时回调 onCheckFreeTrial
     */
    fun checkJuniorFreeTrial(
        location: Int,
        onCheckFreeTrial: (AuditionStatus) -> Unit
    ) {
        val params = JSONObject().apply {
            try {
                // A location of zero or less is left out of the request entirely.
                if (location > 0) {
                    put("location", location)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        HttpTaskBuilder("/ugc/curriculum/audition/status/get/v2")
            .setParams(params)
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    // info is null when either ent or info is absent, and that null is passed
                    // straight to parse.
                    val info = result.data.optJSONObject("ent")?.optJSONObject("info")
                    onCheckFreeTrial(AuditionStatus().parse(info))
                }
            }
            .execute()
    }

}
