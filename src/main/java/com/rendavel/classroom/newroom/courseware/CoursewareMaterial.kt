/*
 * Holds one courseware material record, read from JSON through Gson's SerializedName keys. Any
 * field missing from the JSON keeps its zero or null default. Three computed properties use only
 * the stored fields: one gives a preview URL, one gives a key that identifies the record, and one
 * decides whether the record may be picked.
 */
package com.rendavel.classroom.newroom.courseware

import com.google.gson.annotations.SerializedName

data class CoursewareMaterial(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("uid") val uid: Long = 0L,
    @SerializedName("material_type") val materialType: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("file_url") val fileUrl: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("file_ext") val fileExt: String? = null,
    @SerializedName("file_size") val fileSizeInBytes: Long = 0L,
    @SerializedName("file_md5") val fileMd5: String? = null,
    @SerializedName("audit_state") val auditState: Int = 0,
    @SerializedName("audit_task_id") val auditTaskId: String? = null,
    @SerializedName("audit_reason") val auditReason: String? = null,
    @SerializedName("audit_version") val auditVersion: String? = null,
    @SerializedName("audit_time") val auditTimeSec: Long = 0L,
    @SerializedName("shelf_state") val shelfState: Int = 0,
    @SerializedName("offline_reason") val offlineReason: String? = null,
    @SerializedName("offline_time") val offlineTimeSec: Long = 0L,
    @SerializedName("delete_state") val deleteState: Int = 0,
    @SerializedName("delete_time") val deleteTimeSec: Long = 0L,
    @SerializedName("last_used_time") val lastUsedTimeSec: Long = 0L,
    @SerializedName("use_count") val useCount: Long = 0L,
    @SerializedName("ctime") val createTimeSec: Long = 0L,
    @SerializedName("mtime") val modifyTimeSec: Long = 0L,
    @SerializedName("source") val source: String? = null,
    @SerializedName("user_ops") val userOps: String? = null,
    @SerializedName("opuser") val operator: String? = null,
) {
    // Prefers a non-blank thumbnail URL. A null or blank thumbnail falls back to fileUrl, and a
    // null fileUrl gives an empty string, so callers always get a non-null value.
    val previewUrl: String
        get() = thumbnailUrl?.takeIf { it.isNotBlank() } ?: fileUrl ?: ""

    // Uses the server id when it is positive, so id 42 gives "id:42". Otherwise the key is built
    // from the file URL, so two records without ids but with the same URL get the same key.
    val stableKey: String
        get() = if (id > 0L) {
            "id:$id"
        } else {
            "url:${fileUrl.orEmpty()}"
        }

    // Only approved, available, non-deleted images with a file URL can be picked.
    val isSelectable: Boolean
        get() = materialType == MATERIAL_TYPE_IMAGE &&
                auditState == AUDIT_STATE_APPROVED &&
                shelfState == SHELF_STATE_AVAILABLE &&
                deleteState == DELETE_STATE_NORMAL &&
                !fileUrl.isNullOrBlank()

    // Each of materialType, auditState, shelfState and deleteState must equal its constant here
    // for isSelectable to be true.
    companion object {
        const val MATERIAL_TYPE_IMAGE = 1
        const val AUDIT_STATE_APPROVED = 2
        const val SHELF_STATE_AVAILABLE = 1
        const val DELETE_STATE_NORMAL = 1
    }
}
