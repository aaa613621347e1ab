/*
 * Requests the advertisement list for one ad type through a query session builder and turns the
 * JSON reply into AdvertiseData objects. addAdvertise only registers the request on the builder,
 * and its response handler passes the finished HttpTask to parseQueryResult, which calls either
 * the result or the error callback. Show types 100 and 200 map straight across. Type 500 becomes a
 * 100 entry that routes to the video player. Any other type is dropped.
 */
@file:JvmName("AdvertiseDataKt")

package cn.obvalia.common.advertise.newplatform

import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import org.json.JSONObject
import java.net.URLEncoder

fun QueryRoutineSession.Companion.Builder.addAdvertise(adtype: Int,
                                         result: (advertise: ArrayList<AdvertiseData>)-> Unit,
                                         error: (errMsg: String) -> Unit) {
    val request = JSONObject()
    request.put("adtype", adtype)
    // The lambda is the response handler for this URL and receives the HttpTask carrying the
    // parsed result.
    this.addUrl("/kidapi/studentoperation/getads", request, {
        parseQueryResult(it, result, error)
    })
}

private fun parseQueryResult(task: HttpTask,
                         result: (advertises: ArrayList<AdvertiseData>)-> Unit,
                         error: (errMsg: String) -> Unit) {
    when (task.result.success) {
        true -> {
            val advertises = ArrayList<AdvertiseData>()
            // If the data, ent or adlist node is missing, the list stays empty, so result still
            // runs with an empty list instead of error being called.
            val jsonAdlist = task.result.data?.optJSONObject("ent")?.optJSONArray("adlist")
            jsonAdlist?.run {
                for (index in 0 until this.length()) {
                    jsonAdlist.optJSONObject(index).run {
                        val resourcesType = optInt("resourcestype")
                        val adId = optInt("adid")
                        val jumpUrl = optString("jumpurl", "")
                        // The width is read from the "length" key, the same key popUpAdvertise
                        // writes back when it rebuilds the popup JSON.
                        val width = optInt("length")
                        val height = optInt("height")
                        val shareImage = optString("shareimage")
                        val name = optString("name")
                        val text = optString("text")
                        // An entry with no showtype reads as 0, and it is skipped silently along
                        // with any type not listed here.
                        when (this.optInt("showtype", 0)) {
                            100 -> {
                                val url = optString("url")
                                advertises.add(AdvertiseData(100, resourcesType, adId, jumpUrl, width, height, shareImage, name, text, url))
                            }

                            200 -> {
                                val dynamic = this.optJSONArray("dynamicitems")
                                // Animated entries keep the dynamicitems array and leave text and
                                // image at their empty defaults.
                                advertises.add(AdvertiseData(200, resourcesType, adId, jumpUrl, width, height, shareImage, name, dynamic = dynamic))
                            }

                            500 -> {
                                // Video ads are stored as showType 100 so consumers treat them
                                // like images: coverlink becomes the image, and the route opens
                                // the player with jumpurl URL-encoded as UTF-8, so "a b" becomes
                                // "a+b".
                                advertises.add(AdvertiseData(100, resourcesType, adId, "/media/video/play?video_path=${URLEncoder.encode(jumpUrl, "utf-8")}", width, height, shareImage, name, text, optString("coverlink")))
                            }
                        }

                    }
                }
            }
            result(advertises)
        }

        false -> {
            // On failure no list is built, and only the error message reaches the caller.
            error(task.result.errorMessage())
        }
    }
}
