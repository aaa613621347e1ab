package com.obvalia.live.audience.playback

import org.json.JSONObject

/**
 * The recording of a live room (or of one lesson of a series): where it plays from and how long it is.
 */
class Playback {
    var liveId = 0L
    var lessonId = 0L
        private set
    var url: String = ""
        private set
    /** Length in seconds. */
    var duration = 0L
        private set

    /** Reads "lessionid", "url" and "duration". */
    fun parse(json: JSONObject?): Playback {
        if (json == null) return this
        lessonId = json.optLong("lessionid", lessonId)
        url = json.optString("url", url)
        duration = json.optLong("duration", duration)
        return this
    }
}
