package com.rendavel.app.common.component

import android.content.Context

import com.sydalin.autoinit.interfaces.IAutoInitializer

/**
 * The user-info module's initializer. Its routes ("/userinfo/teacher/videointro/edit") reach their
 * pages through OpenRouteMapping, so it registers no handler of its own.
 */
class UserInfoModule : IAutoInitializer {
    override fun preInitialize(context: Context) = Unit

    override fun delayInitialize(context: Context) = Unit
}
