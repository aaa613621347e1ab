/*
 * Supplies the query path and per-item parser for a QueryList of hall categories. A null item
 * parses to null.
 */
package com.obvalia.live.common.model

import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/** The live hall's categories, each read from {"id", "title"}. */
class DirectBroadcastingCategoryList : QueryList<DirectBroadcastingCategory>() {
    override fun getQueryUrlSuffix(): String = "/ugc/livecast/category/list"

    override fun parseItem(itemJSON: JSONObject?): DirectBroadcastingCategory? =
        itemJSON?.let { DirectBroadcastingCategory(it.optInt("id"), it.optString("title")) }
}
