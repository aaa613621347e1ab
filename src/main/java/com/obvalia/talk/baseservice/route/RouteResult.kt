/*
 * Holds a route call's boolean outcome and a JSON payload that is never null.
 */
package com.obvalia.talk.baseservice.route

import org.json.JSONObject

data class RouteResult(val result: Boolean, val data: JSONObject = JSONObject()) {
    /**
     * This is a body property, so equals, hashCode and copy ignore it, and only the secondary
     * constructor sets it.
     */
    var delayReturn = false
        private set
    var onResult: ((Boolean, JSONObject) -> Unit)? = null

    constructor(result: Boolean, data: JSONObject? = JSONObject(), delayReturn: Boolean) : this(result, data ?: JSONObject()) {
        this.delayReturn = delayReturn
    }
}
