package com.obvalia.teacher.settings.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * The account settings' requests to the API server.
 */
object AccountOperation {

    /**
     * Reads the account's email from "ent.email". The callback gets (true, email) on success and
     * (false, "") when the request fails.
     */
    @JvmStatic
    fun getEmail(lifecycleOwner: LifecycleOwner?, callback: (Boolean, String) -> Unit) {
        HttpTaskBuilder("/baseapi/base/account/email/get")
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    callback(true, result.data?.optJSONObject("ent")?.optString("email").orEmpty())
                } else {
                    callback(false, "")
                }
            }.execute()
    }
}
