/*
 * Uploads one local file as a multipart request to the upload path, tagged with a business type
 * and a file name, and reports the outcome through OnUploadLog. Missing, empty or oversized files
 * return without calling the listener at all. When sandbox mode is on and the source lies outside
 * the sandbox, a copy in the cache directory is uploaded instead and deleted when the task
 * completes.
 */
package com.rendavel.rtc.utils

import android.text.TextUtils
import com.obvalia.network.HttpEngine
import com.obvalia.network.tasks.UploadTask
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.LogEx
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.RejectedExecutionException

/**
 * 上传SDK日志文件
 */
object UploadLogFile {
    private const val UPLOAD_FILE_PATH = "/upload/file"
    private const val REJECTED_EXECUTION_MESSAGE =
        "RejectedExecutionException on task $UPLOAD_FILE_PATH"
    private const val UPLOAD_LOG_SUCCESS_MESSAGE = "upload log file success : "
    private const val UPLOAD_LOG_FAILED_MESSAGE = "upload log file failed : "
    private const val UPLOAD_FILE_PARAM_NAME = "data"
    private const val PARAM_BUSSTYPE = "busstype"
    private const val PARAM_FILENAME = "filename"

    fun uploadLogFile(
        source: String?, dest: String,
        maxSize: Int, businessType: String, mimeType: String,
        listener: OnUploadLog?
    ) {
        // A null or empty path, a missing or empty file, or one above maxSize gives the listener
        // neither callback.
        if (TextUtils.isEmpty(source)) {
            return
        }
        //检查文件
        val mediaFile = File(source!!)
        if (!mediaFile.exists()
            || mediaFile.length() == 0L
            || mediaFile.length() > maxSize
        ) {
            return
        }
        val params = JSONObject()
        try {
            //准备 busstype 参数
            params.put(PARAM_BUSSTYPE, businessType)
            //准备  filename 参数
            params.put(PARAM_FILENAME, dest)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        //上传文件参数
        val uploadFiles = ArrayList<HttpEngine.UploadFile>()
        //将文件从外部存储拷贝到沙盒
        val validMediaPath =
            copyFileToSandBox(source, mimeType)
        // Holds the original path when no copy was needed or the copy failed.
        val validMediaFile = File(validMediaPath)
        uploadFiles.add(
            HttpEngine.UploadFile(
                validMediaFile,
                UPLOAD_FILE_PARAM_NAME, mimeType
            )
        )
        val uploadTask = UploadTask(
            UPLOAD_FILE_PATH,
            HttpEngine.getInstance(ContextUtil.getContext()), uploadFiles, params
        ) { task ->
            if (validMediaPath != source) {
                // Only the temporary sandbox copy is deleted; the caller's source file is left for
                // the caller to remove.
                validMediaFile.delete()
            }
            val result = task.result

            if (result.success) {
                LogEx.debug(UPLOAD_LOG_SUCCESS_MESSAGE + dest)
                // The uri is read from data.ent.uploadRes.uri and is null if any level is missing.
                listener?.onUploadSuccess(
                    task.result?.data?.optJSONObject("ent")
                        ?.optJSONObject("uploadRes")?.optString("uri")
                )
            } else {

                LogEx.debug(UPLOAD_LOG_FAILED_MESSAGE + result.errMsg())
                listener?.onUploadFailed(task.result.errMsg())
            }
        }
        // If the executor refuses the task, the completion block never runs, so the failure is
        // reported here instead.
        try {
            uploadTask.execute()
        } catch (e: RejectedExecutionException) {
            listener?.onUploadFailed(REJECTED_EXECUTION_MESSAGE)
        }
    }


    //拷贝外部文件到沙盒文件
    private fun copyFileToSandBox(edFileName: String, contentType: String): String {
        // Example: /sdcard/logs/a.zip is copied to fileCacheRootDir() plus a.zip, keeping only the
        // part after the last slash.
        if (AppStoragePaths.isSandboxModeEnabled()
            && !AppStoragePaths.isPathInSandbox(edFileName)
        ) {
            //新的路径
            val filePath: String =
                AppStoragePaths.fileCacheRootDir() + edFileName.substring(edFileName.lastIndexOf(
                    "/"
                ) + 1)
            //复制到沙盒路径
            val copyRet: Boolean = MediaFiles.copyExternalFileToAppStorage(
                ContextUtil.getContext(),
                edFileName,
                filePath,
                contentType
            )
            if (copyRet) {
                return filePath
            }
        }
        return edFileName
    }

    /**
     * 上传文件回调
     */
    interface OnUploadLog {
        /**
         * May receive null even on success when the response lacks the uri.
         */
        fun onUploadSuccess(uri: String?)
        fun onUploadFailed(message: String)
    }
}
