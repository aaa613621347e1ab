/*
 * Asks the server for a user's status by user id and hands the outcome to an optional listener. On
 * success the numeric status field is mapped through ServicerStatus.fromValue; on failure the
 * server's error message is passed along instead.
 */
package com.obvalia.course.operation

import com.rendavel.profile.domain.ServicerStatus
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object CourseCallOperation {

    fun startFreeTrialCall(
        uid: Long,
        listener: OnFreeTrialListener?
    ) {
        HttpTaskBuilder("/status/getuserstatus")
            .addParam("user_id", uid)
            .setListener { httpTask ->
                if (httpTask.result.success) {
                    // A missing status field reads as 0 through optInt before mapping, and with a
                    // null listener the result is dropped.
                    listener?.onFreeTrialSuccess(
                        ServicerStatus.fromValue(
                            httpTask.result.json
                                .optInt("status")
                        )
                    )
                } else {
                    listener?.onFreeTrialFailed(httpTask.result.errorMessage)
                }
            }.execute()
    }

    interface OnFreeTrialListener {
        fun onFreeTrialSuccess(status: ServicerStatus?)
        fun onFreeTrialFailed(msg: String?)
    }
}
