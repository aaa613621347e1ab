/*
 * Takes a video's first frame off the main thread, saves it as a JPEG in the app cache, and then,
 * back on the main thread, uploads that file as a picture. The page's Callback is answered once:
 * with a Param holding the uploaded picture's "url", or with an Error of module "classroom" and
 * code -1. A video that yields no frame and a failed upload both end as errors.
 */
package com.rendavel.classroom.base.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import com.obvalia.log.Param
import com.obvalia.network.HttpEngine
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.ContextUtil
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import java.io.File
import java.io.FileOutputStream

/**
 * Takes the first frame of a video, uploads it as a picture and answers the page with its address
 * ("url"), or with an error when the video gives no frame or the upload fails.
 */
class VideoFirstFrameUploadTask(private val videoUrl: String, private val callback: Callback) {

    fun execute() {
        // Reading the frame and writing the file block, so they run on a new thread; the outcome
        // is posted to the main looper before the callback or the upload starts.
        Thread {
            val file = saveFirstFrame()
            Handler(Looper.getMainLooper()).post {
                if (file == null) {
                    callback.onError(Error(MODULE, "no frame in $videoUrl", -1))
                } else {
                    upload(file)
                }
            }
        }.start()
    }

    private fun saveFirstFrame(): File? {
        val retriever = MediaMetadataRetriever()
        return try {
            // Any string starting with "http" (https included) takes the header-map overload with
            // no headers; anything else is read as a local path.
            if (videoUrl.startsWith("http")) {
                retriever.setDataSource(videoUrl, HashMap())
            } else {
                retriever.setDataSource(videoUrl)
            }
            // getFrameAtTime takes microseconds, so 0 asks for the frame at the start; a null
            // frame gives up without writing a file.
            val frame = retriever.getFrameAtTime(0) ?: return null
            // The name comes from the url's hashCode, so running again with the same url
            // overwrites the same cache file.
            val file = File(ContextUtil.getContext().cacheDir, "video_first_frame_${videoUrl.hashCode()}.jpg")
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file
        } catch (e: Exception) {
            // Any failure here, such as a video that cannot be opened, reaches execute as null and
            // is reported as "no frame".
            null
        } finally {
            try {
                // Errors from release are ignored so that the file, or null, is still returned.
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }

    private fun upload(file: File) {
        HttpTaskBuilder("/upload/picture")
            .setOperation(HttpTaskBuilder.OPERATION_UPLOAD)
            .addFile(HttpEngine.UploadFile(file, "file"))
            .setListener { task ->
                val ent = if (task.result.success) task.result.data?.optJSONObject("ent") else null
                // Success needs a successful result whose data holds an "ent" object; the page
                // then gets ent's "url" string, which optString gives as empty when it is absent.
                if (ent != null) {
                    callback.onSuccess(Param().put("url", ent.optString("url")))
                } else {
                    callback.onError(Error(MODULE, task.result.errorMessage(), -1))
                }
            }
            .execute()
    }

    companion object {
        private const val MODULE = "classroom"
    }
}
