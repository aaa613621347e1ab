/*
 * Requests a service telephone number and passes the "telnum" field of the response's "ent" object
 * to an optional listener, with the request tied to the given lifecycle owner. A result that is
 * not a success produces no callback, so a caller waiting on the listener gets nothing back.
 */
package com.rendavel.my.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object StudentOperation {
    interface OnGetServiceTelephoneNumber {
        fun onGetServiceTelephone(number: String?)
    }

    fun getServiceTelephoneNumber(
        owner: LifecycleOwner?,
        listener: OnGetServiceTelephoneNumber?
    ) {
        HttpTaskBuilder("/student/kidvip/is")
            .setLifecycleOwner(owner)
            .setListener { httpTask ->
                val result = httpTask.result
                if (result.success) {
                    val json = result.data.optJSONObject("ent")
                    listener?.onGetServiceTelephone(json.optString("telnum"))
                }
            }
            .execute()
    }
}
