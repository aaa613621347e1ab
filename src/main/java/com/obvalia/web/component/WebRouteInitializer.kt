package com.obvalia.web.component

import android.app.Activity
import android.content.Context

import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route

class WebRouteInitializer : IAutoInitializer {
    override fun preInitialize(context: Context) {
        Route.instance().register("/web/explorer", explorerRoute())
    }

    /**
     * Nothing is deferred; route registration happens in preInitialize.
     */
    override fun delayInitialize(context: Context) = Unit

    /**
     * Opens the "url" parameter in an outside browser; false when it is empty or nothing can open
     * it.
     */
    private fun explorerRoute() = object : Route.Handler() {
        override fun handle(activity: Activity, param: Param): Boolean =
            ExternalIntentLauncher(activity).openViewUrl(param.getString("url"))
    }
}
