package com.rendavel.classroom.playback.model

import org.json.JSONObject

/**
 * The class's recorded sound ("/order/videoinfo" "audio"): where it is and how long it runs (seconds).
 */
class AudioInfo {
    var url: String = ""
    var duration: Long = 0

    fun parse(json: JSONObject?): AudioInfo {
        json ?: return this
        url = json.optString("url")
        duration = json.optLong("duration")
        return this
    }
}
