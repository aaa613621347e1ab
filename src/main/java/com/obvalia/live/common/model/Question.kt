package com.obvalia.live.common.model

import org.json.JSONObject
import java.io.Serializable

/**
 * A question an audience member asked in a live room: its id, the room, the asker and the text.
 */
class Question : Serializable {
    var questionId = 0L
        private set
    var liveId = 0L
        private set
    /** The asker's uid. */
    var userID = 0L
        private set
    var content: String = ""
        private set
    /** The price paid for the question, in cents. */
    var price = 0
        private set

    /** When the host put the question up in the room and took it down, in seconds ("stime", "etime"). */
    var startTime = 0L
        private set
    var endTime = 0L
        private set

    /** Reads "id", "lid", "uid", "ques", "price", "stime" and "etime". */
    fun parse(json: JSONObject?): Question {
        if (json == null) return this
        questionId = json.optLong("id", questionId)
        liveId = json.optLong("lid", liveId)
        userID = json.optLong("uid", userID)
        content = json.optString("ques", content)
        price = json.optInt("price", price)
        startTime = json.optLong("stime", startTime)
        endTime = json.optLong("etime", endTime)
        return this
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
