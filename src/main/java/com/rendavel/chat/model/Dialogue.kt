package com.rendavel.chat.model

import org.json.JSONObject

/**
 * A topic's dialogue for a level, as the server gives it ("info").
 */
class Dialogue {
    fun parse(json: JSONObject?): Dialogue? = if (json == null) null else this
}
