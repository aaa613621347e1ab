package com.obvalia.live.common.model

import org.json.JSONObject
import java.io.Serializable

/**
 * The stream of a live room: the address the audience pulls it from and the one the host pushes to.
 */
class Channel : Serializable {
    var pullUrl: String = ""
        private set
    var pushUrl: String = ""
        private set

    /** Reads "pullurl" and "pushurl". */
    fun parse(json: JSONObject?): Channel {
        if (json == null) return this
        pullUrl = json.optString("pullurl", pullUrl)
        pushUrl = json.optString("pushurl", pushUrl)
        return this
    }

    fun isSame(other: Channel?): Boolean = other != null && other.pullUrl == pullUrl && other.pushUrl == pushUrl

    companion object {
        private const val serialVersionUID = 1L
    }
}
