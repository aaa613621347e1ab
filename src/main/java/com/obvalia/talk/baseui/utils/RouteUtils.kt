package com.obvalia.talk.baseui.utils

import com.obvalia.talk.baseservice.route.RouterConstants

/** Route paths that depend on the app: the main page is the one routed at [RouterConstants.MAIN_ACTIVITY]. */
object RouteUtils {
    @JvmStatic
    fun getMainPagePath(): String = RouterConstants.MAIN_ACTIVITY
}
