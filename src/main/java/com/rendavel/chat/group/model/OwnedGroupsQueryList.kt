package com.rendavel.chat.group.model

import com.obvalia.search.model.GroupQueryList
import org.json.JSONObject

/**
 * The groups a user made.
 */
class OwnedGroupsQueryList(private val ownerId: Long) : GroupQueryList("/im/group/create/ext") {
    private var limit = 0

    /** At most this many groups a page; 0 leaves it to the server. */
    fun setLimit(limit: Int) {
        this.limit = limit
    }

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("owner", ownerId)
        if (limit > 0) {
            postData?.put("limit", limit)
        }
    }
}
