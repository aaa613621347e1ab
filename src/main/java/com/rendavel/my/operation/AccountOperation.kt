/*
 * Requests the user's curriculum contract route and passes the "route" field of the response's
 * "ent" object to an optional listener. The request is tied to the given lifecycle owner, and the
 * listener is not called when the result is not a success.
 */
package com.rendavel.my.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object AccountOperation {
    interface OnGetMyCurriculumContract {
        fun onGetMyCurriculumContract(route: String?)
    }

    fun getMyCurriculumContractList(
        owner: LifecycleOwner?,
        listener: OnGetMyCurriculumContract?
    ) {
        HttpTaskBuilder("/ugc/curriculum/contract/list/router/get")
            .setLifecycleOwner(owner)
            .setListener { httpTask ->
                val result = httpTask.result
                if (result.success) {
                    val json = result.data.optJSONObject("ent")
                    listener?.onGetMyCurriculumContract(json.optString("route"))
                }

            }
            .execute()
    }
}
