package cn.obvalia.picture.operation

import org.json.JSONArray

/**
 * Result callback for a list upload, receiving one JSON entry per photo.
 */
interface ListPhotoUploadListener {

    fun listPhotoUploadFailed(msg: String?)

    fun listPhotoUploadSuccess(photos: JSONArray)
}
