package com.obvalia.live

import android.app.Activity
import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Registers the live-broadcast detail route, "/live/:id", which opens the broadcast's detail page.
 * An id that is not a number (such as "/live/home") is left to the other routes.
 */
class LiveModule : IAutoInitializer {

    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    override fun delayInitialize(context: Context) {
    }

    private fun registerRoutes() {
        Route.instance().register(
            RouterConstants.OPEN_LIVE_DETAIL,
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val roomId = param.getLong("id")
                    if (roomId == 0L) return false
                    val p = Param()
                    p.put("room_id", roomId)
                    return RouterConstants.openUrl(
                        activity,
                        "/livecast/directbroadcasting/detail",
                        p
                    ).result
                }
            })
    }
}
