/*
 * Receives the final upload result; failure callback does nothing unless overridden.
 */
package cn.obvalia.picture.operation

import org.json.JSONArray

interface AllPhotosUploadedListener {

    fun allPhotosUploadFailed(msg:String?) {

    }

    fun allPhotosUploaded(photos:JSONArray)
}
