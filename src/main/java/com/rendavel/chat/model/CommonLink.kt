package com.rendavel.chat.model

import org.json.JSONObject

/**
 * A link message's content: a title, an avatar, a text and the route a tap opens.
 */
class CommonLink {
    private var title: String? = null
    private var avatar: String? = null
    private var content: String? = null
    var route: String? = null
        private set

    fun parse(json: JSONObject): CommonLink {
        title = json.optString("title")
        avatar = json.optString("avatar")
        content = json.optString("content")
        route = json.optString("route")
        return this
    }

    fun title(): String? = title

    fun avatar(): String? = avatar

    fun content(): String? = content
}
