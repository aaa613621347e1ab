package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

interface InitUserViewCallback {
    fun installUserView(info: JSONObject?): Int

    /**
     * url is nullable; implementations must accept a missing avatar address.
     */
    fun setUserAvatar(uid: Long, url: String?)
}
