/*
 * Asks the server whether a student can book a given teacher, and reports a yes/no flag plus a
 * message through a callback.
 */
package com.obvalia.base.appointment.utils

import android.content.Context
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object AppointmentOfficialCheck {

    /**
     * 检查真人老师是否可约
     *
     * @param context Android 上下文
     * @param kid 学生 ID
     * @param teaId 老师 ID
     * @param fromSingle 是否单课  true-单课；false-不是单课
     * @param result 回调
     */
    fun checkOfficialAppointment(
        context: Context?,
        kid: Long,
        teaId: Long = 0L,
        fromSingle: Boolean = false,
        result: (check: Boolean, msg: String?) -> Unit
    ) {
        // The call is asynchronous: the listener runs once the request finishes, and it is bound
        // to the lifecycle owner derived from context.
        HttpTaskBuilder("/kidapi/ugc/curriculum/kid/can/hold/check")
            .addParam("kid", kid)
            .addParam("fromsingle", fromSingle)
            .addParam("teaid", teaId)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener { task ->
                if (task.result.success) {
                    // On success, check is true only when ent.canhold is true, so a missing ent or
                    // field gives false. msg carries ent.jumproute, or null when ent is absent.
                    result(
                        task.result.json?.optJSONObject("ent")
                            ?.optBoolean("canhold") == true,
                        task.result.json?.optJSONObject("ent")
                            ?.optString("jumproute")
                    )
                } else {
                    // On failure, check is always false and msg is the request's error message.
                    result(false, task.result.errorMessage())
                }
            }.execute()
    }
}
