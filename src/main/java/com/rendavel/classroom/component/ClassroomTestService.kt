/*
 * Answers a routed request with classroom web page URLs as JSON: four come from
 * OfflinePackageHelper and three are fixed strings. No input is read, so parseData is empty and
 * every call returns a successful RouteResult with the same seven keys.
 */
package com.rendavel.classroom.component

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.classroom.base.helper.OfflinePackageHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import org.json.JSONObject

@Route(path = "/classroom/service/classroom/test")
class ClassroomTestService : RendaVelProvider() {

    override fun parseData(param: Param) {

    }

    override fun startService(activity: Activity?): RouteResult {
        // onUrl and aiUrl come from the same helper call and differ only in the argument passed to
        // getUrl.
        val onUrl = OfflinePackageHelper.getUrl(2)
        val aiUrl = OfflinePackageHelper.getUrl(1)
        val piUrl = OfflinePackageHelper.getPiUrl()
        val reUrl = OfflinePackageHelper.getReUrl()

        return RouteResult(true, JSONObject().apply {
            put("onUrl",onUrl)
            put("aiUrl",aiUrl)
            put("piUrl",piUrl)
            put("reUrl",reUrl)
            put("piUrlNew", "palfishoffline://real-intensive-reading/realinteractive/index.html")
            put("preViewUrl", "palfishoffline://classroom_prepare/index.html")
            put("homeworkUrl", "palfishoffline://classroom_review/index.html")
        })
    }
}
