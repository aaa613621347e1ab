/*
 * Sends two independent HTTP requests for a lesson highlight and reports each result through its
 * own listener interface. getHighLightPreface posts order, user, lesson and room ids and returns
 * an image URL, the raw "ent" object and a list of share texts. getHighLightVideoUrl adds the room
 * id and image URLs to a caller-supplied JSON body and returns one video URL. Both tie the request
 * to a lifecycle owner derived from the context. A successful reply that lacks "ent" still goes to
 * the success callback with empty values, so listeners must handle empty strings.
 */
package cn.obvalia.junior.afterclass.highlight

import android.content.Context
import android.text.TextUtils
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONException
import org.json.JSONObject

object HighLightOperation {

    interface OnGetHighLightVideoPreface {
        fun onGetVideoPreface(prefaceUrl: String,
                              otherData: JSONObject,
                              shareMessages: ArrayList<String>)

        fun onGetVideoPrefaceFailed(msg: String?)
    }

    interface OnGetHighLightVideo {
        fun onGetHighLightVideo(video: String)

        fun onGetHighLightVideoFailed(msg: String?)
    }

    fun getHighLightPreface(context: Context?,
                            roomid: Long,
                            lessonId: Long,
                            orderId: Long,
                            uid: Long,
                            listener: OnGetHighLightVideoPreface,
                            international: Boolean = false) {
        val postData = JSONObject()
        try {
            postData.put("orderid", orderId)
            postData.put("uid", uid)
            postData.put("lessonid", lessonId)
            postData.put("roomid", roomid)
            if (international) {
                postData.put("international", true)
            }
        } catch (e: JSONException) {
        }


        // The listener lambda receives the response; only result.success decides between the
        // success and failure callbacks.
        val httpTaskBuilder = HttpTaskBuilder("/market/marketapi/marketposter/studenthighlightimage/get").setParams(postData).setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context)).setListener {
            val result = it.result
            if (result.success) {
                val ent = result.json.optJSONObject("ent")
                val shareMessages = ArrayList<String>()
                if (ent != null) {

                    // Each "copynotes" entry is read with optString, keeping the server's order; a
                    // missing or empty array leaves shareMessages empty.
                    val array = ent.optJSONArray("copynotes")
                    if (array != null && array.length() > 0) {
                        for (i in 0 until array.length()) {
                            shareMessages.add(array.optString(i))
                        }
                    }

                    // The whole ent object is passed on as otherData, and a missing "imgurl"
                    // arrives as an empty string.
                    listener.onGetVideoPreface(ent.optString("imgurl"), ent, shareMessages)
                } else {
                    // A success without "ent" still counts as success, with an empty URL, an empty
                    // JSON object and an empty list.
                    listener.onGetVideoPreface("", JSONObject(), shareMessages)
                }

            } else {
                // errorMsg() may be null, which is why the callback takes String?.
                listener.onGetVideoPrefaceFailed(result.errorMsg())
            }
        }
        httpTaskBuilder.execute()
    }

    /**
     * postData is modified in place, so the caller's JSONObject gains the roomid, ppturl and (if
     * given) ppturl_global keys after this call.
     */
    fun getHighLightVideoUrl(context: Context?,
                             roomid: Long,
                             imageUrl: String,
                             postData: JSONObject,
                             listener: OnGetHighLightVideo,
                             prefaceUrlInternal: String = "") {
        try {
            postData.put("roomid", roomid)
            // ppturl_global is sent only for a non-empty prefaceUrlInternal; the default "" omits
            // the key.
            if (!TextUtils.isEmpty(prefaceUrlInternal)) {
                postData.put("ppturl_global", prefaceUrlInternal)
            }

            postData.put("ppturl", imageUrl)
        } catch (e: JSONException) {
        }

        val httpTaskBuilder = HttpTaskBuilder("/rtc/rtcmpack/highlight/get").setParams(postData).setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context)).setListener {
            val result = it.result
            if (result.success) {
                val ent = result.json.optJSONObject("ent")
                if (ent != null) {
                    // The response's "ppturl_global" wins over "url": ent {"ppturl_global":"",
                    // "url":"v"} yields "v", while a non-empty ppturl_global is returned as is.
                    val pptUrlGlobal = ent.optString("ppturl_global")
                    if (!TextUtils.isEmpty(pptUrlGlobal)) {
                        listener.onGetHighLightVideo(pptUrlGlobal)
                    } else {
                        listener.onGetHighLightVideo(ent.optString("url"))
                    }
                } else {
                    // As with the preface call, success without "ent" reports an empty video URL
                    // instead of a failure.
                    listener.onGetHighLightVideo("")
                }

            } else {
                listener.onGetHighLightVideoFailed(result.errorMsg())
            }
        }
        httpTaskBuilder.execute()
    }
}
