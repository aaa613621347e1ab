package cn.obvalia.moments.model

import org.json.JSONObject

/**
 * One like of a podcast: who liked it ("uid") and when ("ct", seconds).
 */
class PodcastLike {
    var userId: Long = 0
        private set
    var createTime: Long = 0
        private set

    fun parse(json: JSONObject): PodcastLike {
        userId = json.optLong("uid")
        createTime = json.optLong("ct")
        return this
    }
}
