/*
 * Routed service that starts the ping check. Given an activity, it pings a fixed service host plus
 * one public site chosen by thirdPartyAppId and returns success; without an activity it pings
 * nothing and returns false.
 */
package com.obvalia.settings

import android.app.Activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/rendavel_settings/service/ping")
class PingService : RendaVelProvider() {

    override fun parseData(param: Param) {

    }

    override fun startService(activity: Activity?): RouteResult {
        if (activity != null) {
            val address = ArrayList<String>()
            address.add("www.service-host.example")
            // Only the "palfih-cn" app id takes the first branch; every other id takes the second.
            if (BaseApp.getInstance().thirdPartyAppId == "palfih-cn") {
                address.add("www.baidu.com")
            } else {
                address.add("www.google.com")
            }
            PingHelper.ping(address, activity)
            return RouteResult(true)
        }
        return RouteResult(false)
    }
}
