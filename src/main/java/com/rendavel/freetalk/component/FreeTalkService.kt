/*
 * Routed provider for free-talk calls that dispatches on the route method. An empty or "call"
 * method starts a topic call using the values stored by parseData. "isBusy" reports whether a call
 * session already exists. parseData must run before startService, since the call reads the topic
 * and servicer fields it fills.
 */
package com.rendavel.freetalk.component

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.freetalk.component.operation.StartCallAction
import com.rendavel.freetalk.session.CallManagerImpl
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/freetalk/service/call/free")
class FreeTalkService : RendaVelProvider() {
    private var topicId: Long = 0
    private var titleCn: String = ""
    private var titleEn: String = ""
    private var servicerProfile: ServicerProfile? = null

    override fun parseData(param: Param) {
        topicId = param.getLong("topicId")
        // Missing titles fall back to empty strings; topicId is read with no explicit fallback.
        titleCn = param.getString("topicTitleCn", "")
        titleEn = param.getString("topicTitleEn", "")
        servicerProfile = param.getObject("servicerProfile") as? ServicerProfile
    }

    override fun startService(activity: Activity?): RouteResult {
        // Copies the inherited method into a local so the when matches on a single read.
        val method = method
        when (method) {
            "", "call" -> {
                var success = false
                if (activity != null) {

                    // success is true for an existing session, a login redirect or a started
                    // status check, and false when the activity or servicerProfile is null.
                    success = StartCallAction.startCall(
                        activity,
                        servicerProfile,
                        titleCn,
                        titleEn,
                        topicId
                    )
                }
                return RouteResult(success)
            }
            "isBusy" -> {
                // Busy means a current session exists, whatever its status.
                return RouteResult(CallManagerImpl.getInstance().currentSession != null)
            }

        }

        // Any other method name is reported as a failure.
        return RouteResult(false)
    }
}
