package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

interface InitUserViewCallback {
    fun installUserView(info: JSONObject?): Int

    /**
     * url is nullable; implementations must accept a missing avatar address.
     */
    fun setUserAvatar(uid: Long, url: String?)

    /** Moves a user's view to the "location" (width, height, left, top) of info. */
    fun updateUserViewLocation(uid: Long, info: JSONObject?)

    fun setUserViewVisible(uid: Long, visible: Boolean)
}
