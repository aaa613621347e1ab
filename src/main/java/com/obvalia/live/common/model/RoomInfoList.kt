package com.obvalia.live.common.model

import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/**
 * A page-by-page list of live-cast rooms from the server path it is given. A positive limit, a
 * positive category and a host's uid go along with the query.
 */
class RoomInfoList @JvmOverloads constructor(private val suffix: String, private val limit: Int = 0) :
    QueryList<RoomInfo>() {

    private var category = 0
    private var owner = 0L

    fun setCategory(category: Int) {
        this.category = category
    }

    /** Lists only the rooms of this host. */
    fun setOwner(owner: Long) {
        this.owner = owner
    }

    override fun getQueryUrlSuffix(): String = suffix

    override fun parseItem(itemJSON: JSONObject?): RoomInfo? = itemJSON?.let { RoomInfo().parse(it) }

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        if (limit > 0) {
            postData?.put("limit", limit)
        }
        if (category > 0) {
            postData?.put("category", category)
        }
        if (owner > 0) {
            postData?.put("uid", owner)
        }
    }
}
