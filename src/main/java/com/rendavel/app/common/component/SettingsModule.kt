package com.rendavel.app.common.component

import android.content.Context

import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.router.Route

/**
 * Registers the region (country) selection route that the settings, login and salary pages open
 * with "/select/region?merge_china=..&request_code=..".
 */
class SettingsModule : IAutoInitializer {
    override fun preInitialize(context: Context) {
        Route.instance().register("/select/region", SettingsPreInitializeHandler())
    }

    override fun delayInitialize(context: Context) = Unit
}
