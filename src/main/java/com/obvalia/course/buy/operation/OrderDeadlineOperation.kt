/*
 * Loads order deadline lists from the /ugc/curriculum/order/deadline endpoint and keeps them in a
 * singleton cache keyed by ssid. loadDeadlines answers from the cache when it can; otherwise it
 * sends the request, and onDeadlineResponse parses, caches and forwards the result to the
 * callback. clear empties the cache.
 */
package com.obvalia.course.buy.operation

import android.content.Context
import androidx.databinding.ObservableArrayList
import com.obvalia.course.buy.model.OrderDealine
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object OrderDeadlineOperation {

    /**
     * Keyed by ssid only, so a cached list is returned whatever kid is passed.
     */
    private val orderCache = LinkedHashMap<String, ObservableArrayList<OrderDealine>>()

    private fun onDeadlineResponse(cb: (List<OrderDealine>?) -> Unit,
                                   ssid: String,
                                   task: HttpTask) {
        if (task.result.success) {
            val list = OrderDealine.parse(task.result.data)
            // Empty lists are not cached, so the next call for that ssid asks the server again.
            if (list.isNotEmpty()) {
                orderCache[ssid] = list
            }
            // The callback gets the parsed list even when it is empty; only a failed request
            // yields null.
            cb(list)
            return
        }
        cb(null)
    }

    fun clear() {
        orderCache.clear()
    }

    fun loadDeadlines(context: Context, ssid: String, kid: Long, cb: (List<OrderDealine>?) -> Unit) {
        // A cache hit calls cb at once, before loadDeadlines returns; a miss calls it later from
        // the task listener.
        if (orderCache.containsKey(ssid)) {
            cb(orderCache[ssid])
            return
        }
        HttpTaskBuilder("/ugc/curriculum/order/deadline")
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .addParam("ssid", ssid)
                .addParam("kid", kid)
                .setListener { task ->
                    onDeadlineResponse(cb, ssid, task)
                }
                .execute()
    }

    /**
     * Returns the same map instance behind the read-only Map type, so readers see later loads and
     * clear().
     */
    fun getOrderCache(): Map<String, ObservableArrayList<OrderDealine>> = orderCache
}
