/*
 * Reports a course purchase to the server through a TradeService implementation that ARouter can
 * find by its route path. updateCoursePurchase builds a JSON body from its arguments, posts it
 * with HttpTaskBuilder, and calls the caller's callback from the request listener. init does
 * nothing, so no setup is needed before use.
 */
package com.obvalia.course.component

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.service.TradeService
import org.json.JSONException
import org.json.JSONObject

@Route(path = "/course/service/update/purchase/info")
class TradeServiceImpl : TradeService {
    override fun init(context: Context?) {

    }

    override fun updateCoursePurchase(
        courseId: Long,
        sellId: Long,
        sellType: Int,
        courseType: Int,
        levelId: Long,
        teacherId: Long,
        success: () -> Unit
    ) {
        val json = JSONObject().apply {
            try {
                put(KID, courseId)
                put(SID, sellId)
                put(STYPE, sellType)
                put(CTYPE, courseType)
                // Level and teacher ids are sent only when positive, so a levelId of 0 leaves clid
                // out of the body.
                if (levelId > 0L) {
                    put(CLID, levelId)
                }
                if (teacherId > 0L) {
                    put(TUID, teacherId)
                }
            } catch (e: JSONException) {
                // A JSONException is only printed, and the request is still sent with whatever
                // fields were added before it.
                e.printStackTrace()
            }
        }
        HttpTaskBuilder("/ugc/curriculum/buy/update")
            .setParams(json)
            .setListener {
                success.invoke()
            }
            .execute()
    }

    companion object {
        private const val KID = "kid"
        private const val SID = "sid"
        private const val STYPE = "stype"
        private const val CTYPE = "ctype"
        private const val CLID = "clid"
        private const val TUID = "tuid"
    }
}
