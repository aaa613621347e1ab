package com.obvalia.live.common.model

import org.json.JSONObject
import java.io.Serializable

/**
 * One lesson of a series live cast: its id, title, planned start (seconds) and whether its
 * recording can be played. Lessons sort by their start.
 */
class SeriesDirectBroadcastingLesson : Serializable, Comparable<SeriesDirectBroadcastingLesson> {
    var lessonId = 0L
        private set
    var title: String = ""
    var startTime = 0L
    var isPlayback = false
        private set
    /** The lesson's length, in seconds. */
    var duration = 0L
        private set
    /** The live cast (room) the lesson belongs to. */
    var roomId = 0L
        private set

    constructor()

    /** A lesson still to be created: its title, start and length (seconds). */
    constructor(title: String?, startTime: Long, duration: Int) {
        this.title = title ?: ""
        this.startTime = startTime
        this.duration = duration.toLong()
    }

    /** The planned end, in seconds. */
    fun getEndTime(): Long = startTime + duration

    override fun compareTo(other: SeriesDirectBroadcastingLesson): Int = startTime.compareTo(other.startTime)

    /** Reads "id", "title", "start_time", "playback", "duration" and "room_id". */
    fun parse(json: JSONObject?): SeriesDirectBroadcastingLesson {
        if (json == null) return this
        lessonId = json.optLong("id")
        title = json.optString("title")
        startTime = json.optLong("start_time")
        isPlayback = json.optBoolean("playback")
        duration = json.optLong("duration")
        roomId = json.optLong("room_id")
        return this
    }

    /** The lesson as a new series sends it: "title", "start_time" and "duration" (seconds). */
    fun toJson(): JSONObject = JSONObject().put("title", title).put("start_time", startTime).put("duration", duration)

    companion object {
        private const val serialVersionUID = 1L
    }
}
