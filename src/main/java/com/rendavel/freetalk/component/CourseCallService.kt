/*
 * Routed provider that starts a course call. parseData stores the servicer profile, purchase and
 * call type from a Param, and startService later uses them, so parseData must run first.
 */
package com.rendavel.freetalk.component

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.freetalk.component.operation.StartCallAction
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.course.base.CoursePurchase
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/freetalk/service/call/course")
class CourseCallService : RendaVelProvider() {
    private var servicer: ServicerProfile? = null
    private var purchase: CoursePurchase? = null
    /**
     * 3 is kept both as this initial value and as the getInt fallback when the Param has no
     * callType.
     */
    private var callType: Int = 3

    override fun parseData(param: Param) {
        // as? leaves the field null when the object is missing or of another type, and
        // startService then reports failure.
        servicer = param.getObject("profile") as? ServicerProfile
        purchase = param.getObject("purchase") as? CoursePurchase
        callType = param.getInt("callType", 3)
    }

    override fun startService(activity: Activity?): RouteResult {
        val servicer = this.servicer
        // Only the servicer and the activity are required, and a null purchase is passed on. The
        // result is true once the call flow is requested, because StartCallAction.startCall
        // returns nothing about the outcome.
        if (servicer != null && activity != null) {
            StartCallAction.startCall(activity, servicer, callType, purchase)
            return RouteResult(true)
        }
        return RouteResult(false)
    }

}
