package com.obvalia.web.component

import android.app.Activity
import android.content.Context

import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.utils.AndroidPlatformUtil

class WebRouteInitializer : IAutoInitializer {
    override fun preInitialize(context: Context) {
        Route.instance().register("/web/explorer", explorerRoute())
    }

    /**
     * Nothing is deferred; route registration happens in preInitialize.
     */
    override fun delayInitialize(context: Context) = Unit

    /**
     * Opens the route's "url" in the phone's browser; false without a url.
     */
    private fun explorerRoute() = object : Route.Handler() {
        override fun handle(activity: Activity, param: Param): Boolean {
            val url = param.optString("url", "")
            return url.isNotEmpty() && AndroidPlatformUtil.openInBrowser(activity, url)
        }
    }
}
