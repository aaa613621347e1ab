/*
 * Checks whether an owner may book a free talk and reports back through two lambdas. success gets
 * the server's tip text and the permission flag, while error gets no details.
 */
package com.obvalia.course.operation

import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class CourseTradeViewModel : RendaVelViewModel() {

    fun checkFreeTalkPermission(owner: Long, success: (String, Boolean) -> Unit, error: () -> Unit) {
        HttpTaskBuilder("/kidapi/reserve/freetalk/check/gettext")
            .addParam("owner", owner)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task: HttpTask ->
                if (task.result.success) {
                    // Absent fields give the org.json defaults, an empty text and false, rather
                    // than failing.
                    val textTips = task.result.json.optString("checkfreetalktext")
                    success(textTips, task.result.json.optBoolean("havefreetalk"))
                } else {
                    error()
                }
            }.execute()
    }
}
