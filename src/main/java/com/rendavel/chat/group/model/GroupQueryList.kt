package com.rendavel.chat.group.model

import cn.weldalor.im.base.Group
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/**
 * Groups the server lists page by page at the given path (hot groups, search results, groups a
 * user made). An item is a group's detail ("info" with its member count) or its bare info.
 */
open class GroupQueryList(private val path: String) : QueryList<Group>() {

    override fun getQueryUrlSuffix(): String = path

    override fun parseItem(itemJSON: JSONObject?): Group? {
        if (itemJSON == null) {
            return null
        }
        return if (itemJSON.has("info")) Group().parseDetailJson(itemJSON) else Group().parseInfoJson(itemJSON)
    }
}
