/*
 * Maps one courseware folder from JSON through Gson, with @SerializedName binding snake_case keys
 * such as parent_id to properties.
 */
package com.rendavel.classroom.newroom.courseware

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys stay 0 or null; children holds strings, not nested
 * folders.
 */
data class CoursewareFolder(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("parent_id") val parentId: Long = 0,
    @SerializedName("path") val path: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("state") val state: Int = 0,
    @SerializedName("ctime") val createTimeSec: Long = 0,
    @SerializedName("mtime") val modifyTimeSec: Long = 0,
    @SerializedName("delete_time") val deleteTimeSec: Long = 0,
    @SerializedName("material_count") val materialCount: Long = 0,
    @SerializedName("children") val children: List<String>? = null,
    @SerializedName("uid") val uid: Long = 0
)
