/*
 * Fetches the order deadlines for an ssid from the server and keeps non-empty results in a
 * process-wide map keyed by ssid. Later calls for that ssid are answered synchronously from memory
 * without a request, until clearCache empties the map.
 */
package com.obvalia.course.buy.viewmodel

import android.content.Context

import androidx.databinding.ObservableArrayList

import com.obvalia.course.buy.model.OrderDealine
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object OrderDeadlineViewModel {
    private val cache = mutableMapOf<String, ObservableArrayList<OrderDealine>>()

    fun getOrderDeadlineCache(): Map<String, ObservableArrayList<OrderDealine>> = cache

    fun clearCache() = cache.clear()

    fun getOrderDeadline(context: Context,
                         ssid: String,
                         kid: Long, k12Grade: Int,
                         callback: (data: List<OrderDealine>?) -> Unit) {
        // A cache hit depends on ssid alone, so a stored list is returned whatever kid and
        // k12Grade are. Those two values are only sent as request parameters.
        if (cache.containsKey(ssid)) {
            callback(cache[ssid])
            return
        }
        HttpTaskBuilder("/ugc/curriculum/order/deadline/v2")
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .addParam("ssid", ssid)
                .addParam("kid", kid)
                .addParam("k12grade", k12Grade)
                .setListener {
                    if (it.result.success) {
                        val dealines = OrderDealine.parse(it.result.data)
                        // An empty list is passed to the callback but not stored, so an ssid that
                        // returned nothing is requested again on the next call.
                        if (dealines.isNotEmpty()) {
                            cache[ssid] = dealines
                        }
                        callback(dealines)
                    } else {
                        // A failed request yields null rather than an empty list, so callers can
                        // tell failure apart from no deadlines.
                        callback(null)
                    }
                }
                .execute()
    }
}
