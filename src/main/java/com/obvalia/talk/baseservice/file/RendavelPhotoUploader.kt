/*
 * Prepares photos and sends them in one multipart request to a fixed upload path. upload runs on
 * an IO coroutine, where it adds the fixed and caller parameters and passes the files through
 * imageProcess. imageProcess first copies any file outside the sandbox into the cache root, then
 * optionally compresses each file. The task is executed after that, and its HttpTask goes to the
 * caller's callback. Compression needs both the local flag and the gray switch, and its result or
 * error is reported as an analytics event; on any failure the uncompressed file is used.
 */
package com.obvalia.talk.baseservice.file

import cn.cydevex.gray.FunctionGray
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imagecompressor.ImageCompressor
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RendavelPhotoUploader {
    companion object {
        private const val EVENT_COMPRESS = "event_compress"

        private const val TAG_IMAGE_COMPRESS_SUCCESS = "tag_image_compress_success"
        private const val TAG_IMAGE_COMPRESS_ERROR = "tag_image_compress_err"
        private const val KEY_ENABLE_IMAGE_COMPRESS = "enable_image_compress"
    }
    /**
     * Prefix for copy destinations; it is joined directly to the generated file name with no
     * separator added here.
     */
    private val sandBoxRootPath: String? = AppStoragePaths.fileCacheRootDir()

    // 设置该值来强行控制是否压缩
    var enableCompress = true

    /**
     * Always returns a File. This is the first element of the compressor's result when compression
     * is enabled and succeeds, otherwise the file at path itself.
     */
    private fun imageCompress(path: String): File {
        var imageFile: File? = null
        if (isEnableCompress()) {
            try {
                imageFile = ImageCompressor.with(ContextUtil.getContext()).load(path).compress()[0] as File
                reportCompressInfo(File(path), imageFile)
            } catch (e: Exception) {
                reportCompressError(e)
            }
        }
        // Covers both the disabled case and a compression exception.
        if (null == imageFile) {
            imageFile = File(path)
        }
        return imageFile
    }

    /**
     * Returns one entry per input, in input order. Name and content type are carried over
     * unchanged, and only the file may be replaced.
     */
    internal fun imageProcess(files: ArrayList<HttpEngine.UploadFile>): ArrayList<HttpEngine.UploadFile> {
        val toUpload = ArrayList<HttpEngine.UploadFile>()
        for (file in files) {
            val path = file.file.absolutePath
            if (AppStoragePaths.isPathInSandbox(path)) {
                val imageFile = imageCompress(path)
                toUpload.add(
                    HttpEngine.UploadFile(
                        imageFile,
                        file.name,
                        file.contentType
                    )
                )
            } else {
                // Files outside the sandbox are copied into app storage first
                val destPath =
                    sandBoxRootPath + toUpload.size + "_" + path.substring(path.lastIndexOf("/") + 1)

                // The destination name is the count of entries already prepared, an underscore,
                // then the original base name. For example, a third file "/a/b/img.jpg" becomes
                // root + "2_img.jpg", which keeps same-named files apart within one call.
                val ret = MediaFiles.copyExternalFileToAppStorage(
                    ContextUtil.getContext(),
                    path,
                    destPath, file.contentType
                )
                if (ret) {
                    val imageFile = imageCompress(destPath)
                    toUpload.add(
                        HttpEngine.UploadFile(
                            imageFile,
                            file.name,
                            file.contentType
                        )
                    )
                } else {
                    // When the copy fails, the original entry is sent as is, without compression.
                    toUpload.add(file)
                }
            }
        }

        return toUpload
    }

    private fun isEnableCompress(): Boolean {
        // Both must be true; clearing enableCompress turns compression off whatever the gray
        // switch says.
        return enableCompress && FunctionGray.isEnabled(KEY_ENABLE_IMAGE_COMPRESS, false)
    }

    private fun reportCompressError(e: Exception) {
        val map = HashMap<String, Any?>()
        map["error"] = e.message
        UMAnalyticsHelper.onEvent(ContextUtil.getContext(), EVENT_COMPRESS, TAG_IMAGE_COMPRESS_ERROR, map)
    }

    private fun reportCompressInfo(origin: File, compressed: File) {
        val map = HashMap<String, Any?>()
        // Sizes in bytes from File.length, read after compression, comparing input and output.
        map["origin_size"] = origin.length()
        map["compressed_size"] = compressed.length()
        UMAnalyticsHelper.onEvent(ContextUtil.getContext(), EVENT_COMPRESS, TAG_IMAGE_COMPRESS_SUCCESS, map)
    }

    fun upload(
        skipSafetyCheck: Boolean,
        param: HashMap<String, String> = HashMap(),
        files: ArrayList<HttpEngine.UploadFile> = ArrayList(),
        callback: ((HttpTask) -> Unit)
    ) {
        // Building, copying and compressing all run on the IO dispatcher, so upload returns to its
        // caller at once.
        CoroutineScope(Dispatchers.IO).launch {
            val taskBuilder = HttpTaskBuilder("/upload/photo")
                .addParam("busstype", "rendavel_photo")
                .addParam("action", if (skipSafetyCheck) 1 else 0)
                .setOperation("upload")
                .setListener {
                    callback(it)
                }
            // Caller parameters are added after the fixed ones.
            for (entry in param) {
                taskBuilder.addParam(entry.key, entry.value)
            }

            files.let {
                imageProcess(it).forEach { file ->
                    taskBuilder.addFile(file)
                }
            }
            // Runs only after every file has been processed and added.
            taskBuilder.execute()
        }
    }
}
