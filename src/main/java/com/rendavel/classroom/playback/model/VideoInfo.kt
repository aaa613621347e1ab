package com.rendavel.classroom.playback.model

import org.json.JSONObject

/**
 * One recorded video of a class ("/order/videoinfo" items): where it is and how long it runs (seconds).
 */
class VideoInfo {
    var url: String = ""
    var duration: Long = 0

    fun parse(json: JSONObject?): VideoInfo {
        json ?: return this
        url = json.optString("url")
        duration = json.optLong("duration")
        return this
    }
}
