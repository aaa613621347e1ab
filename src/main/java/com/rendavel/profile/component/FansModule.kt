package com.rendavel.profile.component

import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer

/**
 * The fans (followers and followed) module's initializer. Nothing in the app opens its routes
 * ("/fans/myfollowed", "/fans/myfollowers") and the user-profile route is registered by
 * UserModule, so it registers no handler of its own.
 */
class FansModule : IAutoInitializer {
    override fun preInitialize(context: Context) = Unit

    override fun delayInitialize(context: Context) = Unit
}
