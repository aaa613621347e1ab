/*
 * Builds a serializable minor-course record from a JSON object. It returns null instead of a
 * record when the input is absent, the kind is unsupported or the id is zero.
 */
package com.obvalia.course.buy.model

import org.json.JSONObject
import java.io.Serializable

/**
 * 副课实体
 */
data class MinorCourseInfo(
    /**
     * 副课类型，目前业务使用1、2
     */
    val courseKind: Int,
    /**
     * 课程id
     */
    val courseId: Long,
    /**
     * 副课的serverId
     */
    val serverCourseId: String,
    /**
     * 副课name
     */
    val courseTitle: String,
    /**
     * 副课封面图
     */
    val iconUrl: String,
    /**
     * 副课跳转route
     */
    val jumpRoute: String,
    /** 副课总课时 **/
    val totalLessonCount: Int,
    /** 剩余副课时 **/
    val leftLessonCount: Int,
    /** 可用副课时 **/
    val availableLessonCount: Int
) : Serializable {
    companion object {
        const val COURSE_KIND_VICE = 1
        const val COURSE_KIND_INTENSIVE_READING = 2

        @JvmStatic
        fun parse(data: JSONObject?): MinorCourseInfo? {
            data ?: return null
            val courseKind = data.optInt("coursekind")
            // optInt yields 0 for a missing key, so an absent kind is rejected, along with any
            // value other than 1 or 2, such as 3.
            if (courseKind != COURSE_KIND_VICE && courseKind != COURSE_KIND_INTENSIVE_READING) return null
            val courseId = data.optLong("kid")
            // A missing or zero kid also yields 0 and is rejected.
            if (courseId == 0L) return null
            // Missing text keys give empty strings rather than null, so these fields are never
            // null.
            val serverId = data.optString("skid")
            val title = data.optString("curriculumtitle")
            val icon = data.optString("icon")
            val route = data.optString("jumproute")

            // Lesson counts default to 0 and are not checked against each other.
            val totalLessonCount = data.optInt("totallessonnum")
            val leftLessonCount = data.optInt("leftlessonnum")
            val availableLessonCount = data.optInt("canuselessonnum")
            return MinorCourseInfo(
                courseKind,
                courseId,
                serverId,
                title,
                icon,
                route,
                totalLessonCount,
                leftLessonCount,
                availableLessonCount
            )
        }
    }
}
