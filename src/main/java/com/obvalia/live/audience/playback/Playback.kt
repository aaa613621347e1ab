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
    /** When the recording began, in seconds ("start_time"): the chat, white board and questions of the room are timed from it. */
    var startTime = 0L
        private set

    /** The playback screen plays a list of files; a recording here is one file (none without a url). */
    fun getSegmentCount(): Int = if (url.isEmpty()) 0 else 1

    /** One file, so the seek bar spans that file. */
    fun isSegmented(): Boolean = false

    fun getTotalDuration(): Int = duration.toInt()

    fun getSegmentDuration(index: Int): Int = duration.toInt()

    fun getSegmentStartTime(index: Int): Long = startTime

    fun getUrl(index: Int): String = url

    /** Reads "lessionid", "url", "duration" and "start_time". */
    fun parse(json: JSONObject?): Playback {
        if (json == null) return this
        lessonId = json.optLong("lessionid", lessonId)
        url = json.optString("url", url)
        duration = json.optLong("duration", duration)
        startTime = json.optLong("start_time", startTime)
        return this
    }
}
