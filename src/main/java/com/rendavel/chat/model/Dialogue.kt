package com.rendavel.chat.model

import org.json.JSONObject

/**
 * A topic's dialogue for a level, as the server gives it ("info"): the text offered to send.
 */
class Dialogue {
    var content: String? = null

    fun parse(json: JSONObject?): Dialogue? = if (json == null) null else apply {
        content = json.optString("content")
    }
}
