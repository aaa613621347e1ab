/*
 * Uploads a recorded audio file and reports its server URL through an RtcCallback. upload checks
 * the source file, copies it to a timestamped backup in the same folder, and hands that backup to
 * copyFileToSandBox, which may copy it into app storage. It then posts the result as a multipart
 * UploadTask with a JSON body. The task's completion block removes the backup and any sandbox
 * copy, then maps the response to onSuccess or onFailure. Every failure reported before the
 * request uses domain "classroom" and code -1.
 */
package com.rendavel.classroom.base.helper

import android.text.TextUtils
import com.rendavel.rtc.callback.RtcCallback
import com.obvalia.log.Param
import com.obvalia.network.HttpEngine
import com.obvalia.network.tasks.UploadTask
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.file.FileIo
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileWriter

object AiClassAudioUpload {

    // 沙盒模式下，沙盒外的文件先复制到应用缓存目录再使用
    private fun copyFileToSandBox(path: String, mimType: String): String {
        // The path is returned unchanged when sandbox mode is off or the file is already inside
        // the sandbox; a failed copy also falls back to the original path.
        return if (!AppStoragePaths.isSandboxModeEnabled()) {
            path
        } else if (AppStoragePaths.isPathInSandbox(path)) {
            path
        } else {
            // Only the last path segment is kept, so /a/b/x.aac becomes the cache root followed by
            // x.aac; plus adds no separator of its own.
            val internalPath = AppStoragePaths.fileCacheRootDir()
                .plus(path.substring(path.lastIndexOf("/") + 1))
            if (MediaFiles.copyExternalFileToAppStorage(
                    ContextUtil.getContext(),
                    path,
                    internalPath,
                    mimType
                )
            ) {
                internalPath
            } else {
                path
            }
        }
    }

    /**
     * A null callback makes the whole call a no-op, since there is nowhere to report the result.
     */
    fun upload(callback: RtcCallback?, path: String) {
        if (callback == null) {
            return
        }
        val file = File(path)
        if (!file.exists()) {
            callback.onFailure("classroom", "audio file not exit", -1)
            return
        }
        if (file.length() == 0L) {
            callback.onFailure("classroom", "audio file size is zero", -1)
            return
        }
        // The upload works on this copy, named like <millis>.aac, and only the copy is deleted
        // afterwards, so the file at path is left in place.
        val fileBack = File(
            file.parentFile,
            "${System.currentTimeMillis()}.aac"
        )
        // A false return and a thrown Throwable both stop the upload; the thrown error's text goes
        // into the failure message.
        try {
            if (!FileIo.copyFile(file, fileBack)) {
                callback.onFailure("classroom", "back file failure", -1)
                return
            }
        } catch (ignored: Throwable) {
            callback.onFailure("classroom", "backup file failure: ${ignored}", -1)
            return
        }
        // The copy is checked again, so a missing or empty backup ends the call before any request
        // is made.
        if (!fileBack.exists()) {
            callback.onFailure("classroom", "audio file not exits", -1)
            return
        }
        if (fileBack.length() == 0L) {
            callback.onFailure("classroom", "audio file length is zero", -1)
            return
        }
        val files: MutableList<HttpEngine.UploadFile> = ArrayList()

        // save is either fileBack itself or a separate cache copy; the completion block compares
        // the two paths to decide whether a second file must be deleted.
        val save = File(copyFileToSandBox(fileBack.absolutePath, "audio/amr"))
        files.add(HttpEngine.UploadFile(save, "data", "audio/amr"))

        val jsonBody = JSONObject()
        try {
            jsonBody.put("filename", fileBack.name)
            jsonBody.put("busstype", "rendavel_im_audio")
        } catch (e: JSONException) {
            callback.onFailure("classroom", "error occurred : $e", -1)
            return
        }
        // The trailing lambda receives the finished task as it; nothing is sent until execute is
        // called.
        UploadTask(
            "/upload/multiroom/audio",
            null,
            files,
            jsonBody
        ) {
            // 上传结束后删除备份文件，删除失败则清空其内容
            if (!fileBack.delete()) {
                // If delete fails, opening the file with append=false and writing nothing
                // truncates it to zero bytes; errors here are only printed.
                try {
                    val fw = FileWriter(fileBack, false)
                    fw.write("")
                    fw.flush()
                    fw.close()
                } catch (ignored: Throwable) {
                    ignored.printStackTrace()
                }
            }
            if (save.absolutePath != fileBack.absolutePath) {
                save.delete()
            }
            // Success requires both a successful result and a non-empty "url" in the response
            // data; an empty url is reported as a failure with the raw response text.
            if (it.result.success) {
                val url = it.result.data.optString("url")
                if (!TextUtils.isEmpty(url)) {
                    val param = Param()
                    param.put("audioUrl", url)
                    callback.onSuccess(param)
                } else {
                    callback.onFailure(
                        "classroom",
                        "url is empty: ${it.result.responseText}",
                        it.result.errorCode
                    )
                }
            } else {
                callback.onFailure(
                    "classroom",
                    "response invalid:${it.result.responseText}, err: ${it.result.errorDetail()}",
                    it.result.errorCode
                )
            }
        }.execute()
    }
}
