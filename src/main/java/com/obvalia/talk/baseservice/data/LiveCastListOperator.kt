/*
 * Contract for a live cast list: count, more-data flag, clear, fill from JSON, and filter by
 * suffix.
 */
package com.obvalia.talk.baseservice.data

import org.json.JSONObject

interface LiveCastListOperator {

    fun getCount(): Int

    fun hasMore(): Boolean

    fun clear()

    fun fillData(dataArray: JSONObject)

    fun filter(suffix: String)
}
