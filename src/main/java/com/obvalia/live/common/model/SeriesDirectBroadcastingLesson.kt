package com.obvalia.live.common.model

import org.json.JSONObject
import java.io.Serializable

/**
 * One lesson of a series live cast: its id, title, planned start (seconds) and whether its
 * recording can be played.
 */
class SeriesDirectBroadcastingLesson : Serializable {
    var lessonId = 0L
        private set
    var title: String = ""
        private set
    var startTime = 0L
        private set
    var isPlayback = false
        private set

    /** Reads "id", "title", "start_time" and "playback". */
    fun parse(json: JSONObject?): SeriesDirectBroadcastingLesson {
        if (json == null) return this
        lessonId = json.optLong("id")
        title = json.optString("title")
        startTime = json.optLong("start_time")
        isPlayback = json.optBoolean("playback")
        return this
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
