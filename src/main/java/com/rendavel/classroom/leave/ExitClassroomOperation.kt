/*
 * Wraps the four leave-classroom server requests. Each method builds an HttpTaskBuilder request
 * with its params and attaches a listener before execute(). That listener reads the response's ent
 * field and hands the parsed values to a caller-supplied callback interface. The teacher and
 * student calls invoke their callback only when the result succeeds and has ent, and stay silent
 * otherwise. Only the poster call reports failure, and the star call sets no listener at all.
 */
package com.rendavel.classroom.leave

import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

object ExitClassroomOperation {

    interface OnTeacherLeaveClassroom {
        /**
         * @param trialReportRoute 试听课报告地址
         * @param orderData 接口返回的 ent 数据
         */
        fun onTeacherLeaveClassroom(trialReportRoute: String?, orderData: JSONObject, orderId: Long, route: String?)
    }

    /**
     * Posts the lesson id. On success the ent object is passed whole, together with three fields
     * read from it with optString/optLong. A missing trailreport or after_class_url therefore
     * arrives as an empty string, and a missing orderid as 0.
     */
    fun teacherLeaveClassroom(lessonId: Long, listener: OnTeacherLeaveClassroom) {
        HttpTaskBuilder("/ugc/curriculum/leave/class/teacher")
            .addParam("lessonid", lessonId)
            .setListener { webTask ->
                if (webTask.result.success
                    && webTask.result.data.has("ent")) {
                    val ent = webTask.result.data.optJSONObject("ent")
                    val trialReport = ent.optString("trailreport")
                    val postId = ent.optLong("orderid")
                    val postRoute = ent.optString("after_class_url")
                    listener.onTeacherLeaveClassroom(trialReport, ent, postId, postRoute)
                }
            }
            .execute()
    }

    interface OnStudentLeaveClassroom {
        fun onStudentLeaveClassroom(popupObjects: ArrayList<PopupObject>)
    }

    fun studentLeaveClassroomNew(lessonId: Long, listener: OnStudentLeaveClassroom) {
        HttpTaskBuilder("/ugc/curriculum/leave/class/student")
            .addParam("lessonid", lessonId)
            .setListener { webTask ->
                if (webTask.result.success
                    && webTask.result.data.has("ent")) {
                    val ent = webTask.result.data.optJSONArray("ent")
                    val popups = arrayListOf<PopupObject>()
                    // ent is read as an array; if it is not one, optJSONArray gives null and size
                    // falls back to 0, so the listener still fires with an empty list. Each
                    // element becomes a PopupObject keyed by its alerttype, which is 0 when
                    // absent.
                    val size = ent?.length() ?: 0
                    for (index in 0 until size) {
                        ent!!.optJSONObject(index).let { json ->
                            val popupType = json.optInt("alerttype")
                            val popup = PopupObject(popupType, json)
                            popups.add(popup)
                        }
                    }
                    // Clears the popup manager's list for id 302 before the new popups are handed
                    // to the listener.
                    PopupManager.instance().clearPopupList(302)
                    listener.onStudentLeaveClassroom(popups)
                }
            }
            .execute()
    }

    interface OnGetPosterAfterClass {
        /**
         * @param imageUrl 海报图地址
         * @param title 海报文案
         */
        fun onGetPoster(imageUrl: String?, title: String, showStar: Boolean)
        fun onGetPosterFailed()
    }

    /**
     * Any unsuccessful result, or one without ent, goes to onGetPosterFailed. canshowstar defaults
     * to false when missing.
     */
    fun getPosterAfterClass(uid: Long, teacherId: Long, listener: OnGetPosterAfterClass) {
        HttpTaskBuilder("/market/introduction/poster/get/tea")
            .addParam("uid", uid)
            .addParam("teauid", teacherId)
            .setListener { webTask ->
                if (webTask.result.success
                    && webTask.result.data.has("ent")) {
                    val ent = webTask.result.data.optJSONObject("ent")
                    val picUrl = ent.optString("imgurl")
                    val content = ent.optString("title")
                    val canShowStar = ent.optBoolean("canshowstar")
                    listener.onGetPoster(picUrl, content, canShowStar)
                } else {
                    listener.onGetPosterFailed()
                }
            }
            .execute()
    }

    /**
     * 分享海报后请求加星
     */
    fun getStarAfterSharePoster(uid: Long) {
        // No listener is set, so the response is ignored.
        HttpTaskBuilder("/market/introduction/poster/share/star")
            .addParam("uid", uid)
            .execute()
    }

}
