/*
 * Registers one route handler at early startup; it opens the system dialer with the route's phone
 * number filled in. Delayed initialisation does nothing.
 */
package com.rendavel.app.common.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route

/**
 * Registers "/media/dial/phone?phone=..&name=..": opens the phone's dialer with the number filled in.
 */
class MediaModule : IAutoInitializer {
    override fun preInitialize(context: Context) {
        Route.instance().register("/media/dial/phone", object : Route.Handler() {
            override fun handle(activity: Activity, param: Param): Boolean {
                val phone = param.getString("phone", "")
                // A missing or empty phone makes the handler return false and open nothing.
                if (phone.isNullOrEmpty()) {
                    return false
                }
                // ACTION_DIAL only fills in the number, so the user still places the call; for
                // example, phone 123 gives tel:123.
                activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                return true
            }
        })
    }

    override fun delayInitialize(context: Context) = Unit
}
