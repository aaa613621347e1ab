package cn.obvalia.moments.model

import java.io.Serializable
import org.json.JSONObject

/**
 * One moment (podcast) as the server lists it: its id ("lid") and its author ("uid").
 */
class Podcast : Serializable {
    private var podcastId = 0L
    private var uid = 0L

    fun podcastId(): Long = podcastId

    fun uid(): Long = uid

    /** A null object leaves the fields unchanged; returns this so it can be chained. */
    fun parse(json: JSONObject?): Podcast {
        if (json != null) {
            podcastId = json.optLong("lid")
            uid = json.optLong("uid")
        }
        return this
    }
}
