/*
 * Builds and sends the request for a course detail lookup. getCourseDetail packs the course id,
 * channel value, purchase id and a fixed version into a JSON body, using short key names kept as
 * private constants. It then hands the body to HttpTaskBuilder together with the caller's
 * lifecycle owner and listener.
 */
package com.obvalia.course.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONException
import org.json.JSONObject

object CourseOperation2 {

    private const val CHANNEL = "channel"
    private const val KID = "kid"
    private const val CLASS_ID = "classid"
    private const val CTYPE = "ctype"
    private const val NAME = "name"
    private const val LESSON_ID = "lessonid"
    private const val LESSON_DESC = "lessondesc"
    private const val DURATION = "duration"
    private const val PRICE_ID = "priceid"
    private const val PRICE = "price"
    private const val INFO = "info"
    private const val ENT = "ent"
    private const val VERSION = "version"

    private const val UID = "uid"
    private const val SID = "sid"

    private const val CLID = "clid"
    private const val REFER = "refer"

    private const val EXT = "ext"

    private const val OK = "ok"

    /**
     * 获取课程详情
     */
    fun getCourseDetail(
        lifecycleOwner: LifecycleOwner,
        coursePurchasedId: Long,
        channel: Channel,
        courseId: Long,
        courseLevelId: Long,
        listener: HttpTask.Listener?
    ) {
        val json = JSONObject()
        try {
            json.put(KID, courseId)
            json.put(CHANNEL, channel.value)
            json.put(SID, coursePurchasedId)
            json.put(VERSION, 2)
            // A level id of zero or below leaves the clid key out, so the request carries no
            // level; for example 0 omits it, while 12 adds clid=12.
            if(courseLevelId > 0){
                json.put(CLID, courseLevelId)
            }
        } catch (ignore: JSONException) {
        }
        // The listener is passed through unchanged and receives the HttpTask itself, so each
        // caller parses the result on its own.
        HttpTaskBuilder("/ugc/curriculum/detail")
            .setParams(json)
            .setListener(listener)
            .setLifecycleOwner(lifecycleOwner)
            .execute()
    }
}
