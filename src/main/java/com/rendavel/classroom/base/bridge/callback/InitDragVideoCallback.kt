package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

/**
 * Installs a draggable view from JSON info, returning an Int, and sets a user's video ratio.
 */
interface InitDragVideoCallback {
    fun installDragView(info: JSONObject?): Int

    fun setVideoRatio(uid: Long, ratio: Float)
}
