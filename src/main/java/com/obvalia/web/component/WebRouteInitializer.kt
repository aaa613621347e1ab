package com.obvalia.web.component

import android.content.Context

import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.router.Route

class WebRouteInitializer : IAutoInitializer {
    override fun preInitialize(context: Context) {
        Route.instance().register("/web/explorer", explorerRoute())
    }

    /**
     * Nothing is deferred; route registration happens in preInitialize.
     */
    override fun delayInitialize(context: Context) = Unit
}
