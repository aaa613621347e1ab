package com.obvalia.teacher.settings.tags

import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * Tells the server a new member has finished picking labels; the reply says where to go next:
 * a route ("ent.picture", empty for none) and the kind of member ("ent.type").
 */
object TagPicker {

    interface TagPickListener {
        fun onSuccess(picture: String, type: Int)
        fun onFailure(error: String?)
    }

    @JvmStatic
    fun request(listener: TagPickListener) {
        HttpTaskBuilder("/label/pick/finish")
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    val ent = result.data?.optJSONObject("ent")
                    listener.onSuccess(ent?.optString("picture").orEmpty(), ent?.optInt("type") ?: 0)
                } else {
                    listener.onFailure(result.errorMessage())
                }
            }.execute()
    }
}
