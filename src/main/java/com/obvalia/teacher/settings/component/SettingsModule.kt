/*
 * Auto-initialized module that registers three route handlers with the shared Route instance
 * during preInitialize, so each path opens its settings screen.
 */
package com.obvalia.teacher.settings.component

import android.content.Context

import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.router.Route

class SettingsModule : IAutoInitializer {
    override fun preInitialize(context: Context) {
        Route.instance().register("/settings/freetalkvideo/:status", FreeTalkVideoRouteHandler())
        Route.instance().register("/account/modify/gender", GenderRouteHandler())
        Route.instance().register("/account/modify/englishname", EnglishNameRouteHandler())
    }

    /**
     * Nothing is deferred here, because all registration happens in preInitialize.
     */
    override fun delayInitialize(context: Context) {
    }

}
