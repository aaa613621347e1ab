/*
 * Caches course level lists per kid in memory. fetchLevelList asks the server once per kid and
 * stores the parsed list only when it is non-empty. getLeveList and getLevel read that cache
 * synchronously, so they return empty or null results until the request's listener has filled the
 * map.
 */
package com.rendavel.classroom.resourcemanage

import com.obvalia.compose.extension.forEach
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

object ClassCourseLevelDataManager {

    private val levelMap = HashMap<Long, ArrayList<ClassCourseLevel>>()

    private fun getCourseLevel(kid: Long): ArrayList<ClassCourseLevel> {
        // A kid of 0 gets a fresh empty list, and the map is never consulted.
        if (kid == 0L) {
            return arrayListOf()
        }
        return levelMap[kid] ?: arrayListOf()
    }

    fun fetchLevelList(kid: Long) {
        // The request is skipped only when a non-empty list is already cached. Empty responses are
        // never stored, so a later call retries, and calls made before the first response arrives
        // each start their own request.
        if ((levelMap[kid]?.size ?: 0) < 1) {
            HttpTaskBuilder("/ugc/curriculum/base/classroom/level_ver/supported/v2")
                .addParam("kid", kid)
                .setListener { httpTask: HttpTask ->
                    var list = ArrayList<ClassCourseLevel>()
                    httpTask.result.data?.optJSONObject("ent")?.optJSONArray("levels")?.forEach { item: Any? ->
                        if (item is JSONObject) {
                            list.add(ClassCourseLevel().parse(item))
                        }
                    }
                    if (list.isNotEmpty()) {
                        levelMap[kid] = list
                    }
                }.execute()
        }
    }

    fun getLeveList(kid: Long): ArrayList<ClassCourseLevel> {
        return getCourseLevel(kid)
    }

    fun getLevel(kid: Long, level: Int): ClassCourseLevel? {
        // Linear scan that returns the first entry whose level() equals level. It returns null
        // when nothing matches or nothing is cached for the kid.
        for (item in getCourseLevel(kid)) {
            if (item.level() == level) {
                return item
            }
        }
        return null
    }
}
