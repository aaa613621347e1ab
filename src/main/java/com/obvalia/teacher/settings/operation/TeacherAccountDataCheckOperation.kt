/*
 * Asks the server to check the teacher's account data, then calls exactly one of the nested
 * interface's two methods for each response.
 */
package com.obvalia.teacher.settings.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object TeacherAccountDataCheckOperation {

    fun checkTeacherAccountData(lifecycleOwner: LifecycleOwner?, check: TeacherAccountDataCheck?) {
        HttpTaskBuilder("/account/teacher/data/check")
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                val result = task.result
                // A null callback drops the result. On failure the server's error message is
                // passed on, and it may be null.
                if (result.success) {
                    check?.checkSuccess()
                } else {
                    check?.checkFailure(result.errorMessage())
                }
            }.execute()
    }

    interface TeacherAccountDataCheck {

        fun checkSuccess()

        fun checkFailure(errMsg: String?)
    }
}
