/*
 * Keeps a Param between route calls. parseData stores each incoming Param, and startService then
 * picks the action from method. "saveSource" copies the last parsed Param into the saved slot.
 * "getSource" returns the saved Param as JSON, which is an empty Param until something is saved.
 * Any other method fails.
 */
package com.rendavel.profile.component

import android.app.Activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/profile/service/servicer/profile/source")
class ServicerProfileSourceService : RendaVelProvider() {

    companion object {
        const val SAVE_SOURCE = "saveSource"
        const val GET_SOURCE = "getSource"
    }

    private var sourceParam = Param()
    private var originalParam = Param()

    override fun parseData(param: Param) {
        originalParam = param
    }

    override fun startService(activity: Activity?): RouteResult {
        if (method == SAVE_SOURCE) {
            sourceParam = originalParam
            return RouteResult(true)
        } else if (method == GET_SOURCE) {
            return RouteResult(true, sourceParam.toJson())
        }
        return RouteResult(false)
    }
}
