package com.rendavel.chat.group.model

import org.json.JSONObject

/**
 * The groups a user made.
 */
class OwnedGroupsQueryList(private val ownerId: Long) : GroupQueryList("/im/group/create/ext") {

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("owner", ownerId)
    }
}
