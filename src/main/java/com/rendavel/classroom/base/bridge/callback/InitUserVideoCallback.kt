package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

/**
 * Installs a user's video view from JSON, returning an Int, and updates it from later JSON.
 */
interface InitUserVideoCallback {
    fun installVideoView(info: JSONObject?): Int

    fun updateVideoView(info: JSONObject?)
}
