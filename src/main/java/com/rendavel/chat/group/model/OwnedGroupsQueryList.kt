package com.rendavel.chat.group.model

import cn.weldalor.im.base.Group
import com.obvalia.search.model.GroupQueryList
import org.json.JSONObject

/**
 * The groups a user made. Their items carry the group's detail ("info" with its member count)
 * where the server sends it.
 */
class OwnedGroupsQueryList(private val ownerId: Long) : GroupQueryList("/im/group/create/ext") {

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("owner", ownerId)
    }

    override fun parseItem(itemJSON: JSONObject?): Group? {
        if (itemJSON != null && itemJSON.has("info")) {
            return Group().parseDetailJson(itemJSON)
        }
        return super.parseItem(itemJSON)
    }
}
