/*
 * Checks a fixed appointment for a teacher, course and time with the server. The outcome is
 * reported through one of two callbacks.
 */
package com.obvalia.base.appointment.operation

import android.content.Context
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

object ScheduleTableOperation {

    //检查固定预约
    fun checkFixAppointment(context: Context?, teacherId: Long, stamp: Long, kid:Long, failed: () -> Unit, success: (JSONObject?) -> Unit) {
        HttpTaskBuilder("/kidapi/appointment/stu/check")
            .addParam("stamp", stamp)
            .addParam("teaid", teacherId)
            .addParam("kid", kid)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener { task ->
                val result = task.result
                // On success the nested "ent" object, which may be null, goes to success. Any
                // failed result calls failed with no detail.
                if (result.success) {
                    success(result.data.optJSONObject("ent"))
                } else {
                    failed()
                }
            }.execute()
    }
}
