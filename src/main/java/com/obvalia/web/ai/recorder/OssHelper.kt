/*
 * Uploads a recorded audio file, then sends the uploaded URL to a speech recognition endpoint, and
 * reports through one callback taking success, URL and either the text or an error message. The
 * file is first copied into app storage when sandbox mode is on and the file lies outside the
 * sandbox. A successful upload chains into audioUrlAsr, while a failure at either step invokes the
 * callback with false and an empty URL.
 */
package com.obvalia.web.ai.recorder

import androidx.compose.runtime.internal.StabilityInferred
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.network.tasks.UploadTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File
import org.json.JSONObject

@StabilityInferred(parameters = 1)
object OssHelper {
    /**
     * 上传录音文件后进行语音识别
     */
    fun audioAsr(path: String?, callback: (Boolean, String, String) -> Unit) {
        // A null or empty path fails at once without any network request.
        if (!path.isNullOrEmpty()) {
            // The returned path may be the original one when no copy is needed or the copy fails.
            val mPath = copyFileToSandBox(path, "audio/amr")
            val fileList = arrayListOf<HttpEngine.UploadFile>()
            // The file is sent as form field "data" with MIME type audio/amr.
            fileList.add(HttpEngine.UploadFile(File(mPath), "data", "audio/amr"))

            val extraParam = JSONObject()
            extraParam.put("busstype", "rendavel_im_audio")

            HttpTask.Listener { ptr ->
                if (ptr.result.success) {
                    // optString gives an empty string when "url" is missing, and recognition is
                    // then requested with that empty value.
                    val url = ptr.result.data.optString("url")
                    audioUrlAsr(url, callback)
                } else {
                    callback.invoke(false, "", ptr.result.errMsg())
                }
            }.let { listener ->

                UploadTask(
                    "/upload/onceaudio/notrans", null, fileList, extraParam, listener
                ).execute()
            }

        } else {
            callback.invoke(false, "", "找不到录音文件")
        }
    }

    /**
     * 对已上传音频的地址进行语音识别
     */
    private fun audioUrlAsr(url: String, callback: (Boolean, String, String) -> Unit) {
        HttpTaskBuilder("/aichatapi/aichat/ai/robot/asr")
            .addParam("cdnUrl", url)
            .setListener {
                if (it.result.success) {
                    // A successful response without data, ent or text still counts as success,
                    // with empty text.
                    var asrText: String? = null
                    it.result.data?.let { data ->
                        data.optJSONObject("ent")?.let { ent ->
                            asrText = ent.optString("text")
                        }
                    }

                    callback.invoke(true, url, asrText ?: "")
                } else {

                    callback.invoke(false, "", it.result.errMsg())
                }
            }
            .execute()
    }


    /**
     * 复制文件到安全路径
     * @param path 原始路径
     */
    private fun copyFileToSandBox(path: String, mimeType: String): String {
        // Copies only when sandbox mode is on and the path is outside the sandbox.
        if (!AppStoragePaths.isSandboxModeEnabled() ||
            AppStoragePaths.isPathInSandbox(path)
        ) {
            return path
        }
        // 拷贝安全沙盒
        val dstFilePath = AppStoragePaths.fileCacheRootDir() + path.substring(
            path.lastIndexOf(
                "/"
            ) + 1
        )
        if (MediaFiles.copyExternalFileToAppStorage(
                ContextUtil.getContext(),
                path,
                dstFilePath,
                mimeType,
            )
        ) {
            return dstFilePath
        }
        // If the copy fails, the original path is uploaded instead.
        return path
    }

}
