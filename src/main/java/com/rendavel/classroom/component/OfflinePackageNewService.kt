/*
 * Opens a classroom from an offline package url given in the request. startService decodes the
 * url, splits it at the first ? into a project path and a query string, and takes the class type
 * from a classtype query value or, failing that, from getClassRoomType on the path. Types 0 and 1,
 * or a query containing classtype=8, are opened by lesson id and room id from splitQuery's map.
 * Every other type goes through parseParams, which reads ids from the url again through Uri. A
 * NumberFormatException or UnsupportedEncodingException makes startService return false.
 */
package com.rendavel.classroom.component

import android.app.Activity
import android.net.Uri
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.classroom.builder.ClassRoomOption
import com.rendavel.classroom.builder.ClassroomActivityBuilder
import com.rendavel.classroom.router.ClassroomRouter
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.LinkedHashMap

@Route(
    path = "/classroom/service/open/offline/package"
)
class OfflinePackageNewService : RendaVelProvider() {

    private var url = ""

    companion object {
        private const val UTF8 = "UTF-8"
        private const val PARAM_START = "?"
        private const val PARAM_LAST = "#"
        private const val PARAM_DIVIDER = "&"
        private const val PARAM_DEFAULT_TRUE_VALUE = "1"
    }

    /**
     * Exact matches on five known paths give 0, 1, 5, 3 and 10. Failing those, a path containing
     * math gives 7 and anything else gives 0. This is used only when the query has no classtype.
     */
    private fun getClassRoomType(offlinePackageUrl: String): Int {
        return if (offlinePackageUrl == "palfishoffline://class/rtc/class/index.html") {
            0
        } else if (offlinePackageUrl == "palfishoffline://ai/rtc/ai/index.html") {
            1
        } else if (offlinePackageUrl == "palfishoffline://classroom_prepare/index.html") {
            5
        } else if (offlinePackageUrl == "palfishoffline://classroom_review/index.html") {
            3
        } else if (offlinePackageUrl == "palfishoffline://classroom_ai/index.html") {
            10
        } else if (offlinePackageUrl.contains("math")) {
            7
        } else {
            0
        }
    }

    /**
     * Blank and missing values are both passed to the setter as null, so each setter sees either a
     * non-empty string or null.
     */
    private fun parseParam(uri: Uri, paramKey: String, paramSetter: (String?) -> Unit) {
        val paramValue = uri.getQueryParameter(paramKey)
        if (!TextUtils.isEmpty(paramValue)) {
            paramSetter(paramValue)
            return
        }
        paramSetter(null)
    }

    private fun parseParams(classroomRouter: ClassroomRouter) {
        // The url is decoded here, and Uri decodes the query values again. src is the only key set
        // even when absent, to 0. A non-numeric id throws NumberFormatException, which the catch
        // in startService turns into false.
        val uri = Uri.parse(URLDecoder.decode(url, StandardCharsets.UTF_8.name()))
        parseParam(uri, "lessonid") { if (it != null) classroomRouter.lessonId(it.toLong()) }
        parseParam(uri, "roomid") { if (it != null) classroomRouter.roomId(it.toLong()) }
        parseParam(uri, "prepareid") { if (it != null) classroomRouter.previewId(it.toLong()) }
        parseParam(uri, "src") { classroomRouter.source(it?.toInt() ?: 0) }
        parseParam(uri, "homeworkid") { if (it != null) classroomRouter.homeworkId(it.toLong()) }
        parseParam(uri, "orientation") {
            if (it != null) {
                classroomRouter.orientation(
                    when (it) {
                        "0" -> 0
                        "1" -> 1
                        else -> 0
                    }
                )
            }
        }
    }

    /**
     * Returns null only for a null query. Everything from the last # on is dropped, pairs are
     * split on &, and keys and values are decoded. A pair without = maps to 1, so a bare playback
     * reads as playback=1. Pairs that fail to decode are skipped, and a repeated key keeps its
     * last value. Example: lessonid=12&roomid=34#top gives {lessonid=12, roomid=34}.
     */
    private fun splitQuery(query: String?): Map<String, String>? {
        query ?: return null
        val query_pairs: MutableMap<String, String> = LinkedHashMap()
        val q = if (query.contains(PARAM_LAST)) {
            query.substring(0, query.lastIndexOf(PARAM_LAST))
        } else {
            query
        }
        val pairs = q.split(PARAM_DIVIDER)
        for (pair in pairs) {
            try {
                val idx = pair.indexOf("=")
                if (idx >= 0) {
                    query_pairs[URLDecoder.decode(pair.substring(0, idx), UTF8)] =
                        URLDecoder.decode(pair.substring(idx + 1), UTF8)
                } else {
                    query_pairs[URLDecoder.decode(pair, UTF8)] = PARAM_DEFAULT_TRUE_VALUE
                }
            } catch (ex: Exception) {
                // pass quietly
            }
        }
        return query_pairs
    }

    override fun parseData(param: Param) {
        url = param.getString("url", "")
    }

    override fun startService(activity: Activity?): RouteResult {
        if (!TextUtils.isEmpty(url) && activity != null) {
            try {
                val urlDecode = URLDecoder.decode(url, StandardCharsets.UTF_8.name())
                if (TextUtils.isEmpty(urlDecode)) {
                    return RouteResult(false)
                }
                val index = urlDecode.indexOf(PARAM_START)
                // Because the check is index > 0, a ? at position 0 leaves the whole string as the
                // path with no query. A trailing ? gives an empty query. Example:
                // a/index.html?lessonid=12 gives the path a/index.html and the query lessonid=12.
                val projectPath: String = if (index > 0) urlDecode.substring(0, index) else urlDecode
                val paramString: String = if (index > 0) {
                    if (urlDecode.length > index + 1) {
                        urlDecode.substring(index + 1)
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                val params = splitQuery(paramString)
                // A non-numeric classtype throws NumberFormatException, and the route returns
                // false.
                val classType = params?.get("classtype")?.toInt() ?: getClassRoomType(projectPath)
                val classroomRouter = ClassroomRouter.create().projectUrl(projectPath).extra(paramString)
                // Class types 0 and 1 (or classtype=8) are opened by lesson and room id
                if (classType == 1 || classType == 0 || paramString.contains("classtype=8")) {
                    val lessonId = params?.get("lessonid")
                    val roomId = params?.get("roomid")
                    // Only the exact value 1 turns playback on; a non-numeric value returns false
                    // through the catch.
                    val playback = params?.get("playback")?.toInt() == 1
                    if (TextUtils.isEmpty(lessonId)) {
                        return RouteResult(false)
                    }
                    // With a room id, the router opens type 0. Without one, the lesson id alone
                    // builds a single-class option that carries the raw query as extra.
                    if (!TextUtils.isEmpty(roomId)) {
                        classroomRouter.lessonId(lessonId!!.toLong())
                        classroomRouter.roomId(roomId!!.toLong())
                        classroomRouter.playback(playback)
                        classroomRouter.openClassRoom(
                            activity,
                            0
                        )
                    } else {
                        ClassroomActivityBuilder(
                            activity = activity,
                            option = ClassRoomOption(
                                lessonId!!.toLong(),
                                CourseType.kSingleClass
                            ).apply {
                                isParent = false
                                extra = paramString
                            }
                        ).build()
                    }
                    return RouteResult(true)
                } else {
                    // Other types read their ids from the decoded url through Uri, not from the split
                    // map.
                    parseParams(classroomRouter)
                    classroomRouter.openClassRoom(activity, classType)
                    return RouteResult(true)
                }
            } catch (e: UnsupportedEncodingException) {
                return RouteResult(false)
            } catch (e: NumberFormatException) {
                return RouteResult(false)
            }
        }
        return RouteResult(false)
    }
}
