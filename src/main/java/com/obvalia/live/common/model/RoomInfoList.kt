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
    /** Lists only the rooms of this host (its uid). */
    var owner = 0L
    /** The search text, sent as "key" once set. */
    private var queryKey: String? = null

    fun setCategory(category: Int) {
        this.category = category
    }

    /** A new search text starts the query again from the first page. */
    fun setQueryKey(key: String?) {
        queryKey = key
        refresh()
    }

    /** Loads a reply fetched elsewhere, in place of the current items. */
    fun handleOutSideQueryResult(result: JSONObject) {
        val array = result.optJSONObject("ent")?.optJSONArray("items")
        items.clear()
        for (i in 0 until (array?.length() ?: 0)) {
            parseItem(array!!.optJSONObject(i))?.let { items.add(it) }
        }
        notifyListUpdate()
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
        queryKey?.let { postData?.put("key", it) }
    }
}
