/*
 * Uploads a local media file as a resumable upload task. Before a video is uploaded, it may be
 * copied into the app sandbox and compressed. uploadPodcastVideo builds an UploadTask from a
 * shared lazy engine and record manager. It then works on an IO coroutine: it copies the file,
 * decides whether to compress, and calls task.upload with either the original path, the compressed
 * output or, after a compression error, the uncompressed path. A wrapping listener forwards upload
 * callbacks and reports analytics events. Upload records persist as a UTF-8 JSON file, and every
 * engine POST gets header info added first.
 */
package com.obvalia.talk.baseservice.file

import android.media.MediaMetadataRetriever
import android.text.TextUtils
import cn.cydevex.gray.FunctionGray
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.videocompressor.VideoProcessor
import com.obvalia.image.videocompressor.util.AudioVideoPathUtils
import com.obvalia.image.videocompressor.util.AudioVideoUtils
import com.obvalia.image.videocompressor.util.VideoProgressListener
import com.obvalia.network.HttpEngine
import com.obvalia.network.largefileupload.BaseUploadEngine
import com.obvalia.network.largefileupload.UploadEngine
import com.obvalia.network.largefileupload.UploadResult
import com.obvalia.network.largefileupload.UploadTask
import com.obvalia.network.largefileupload.UploadedFileInfoRecordManager
import com.obvalia.network.largefileupload.Uploader
import com.obvalia.talk.baseservice.query.ServerUrlUtil
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.LogEx
import com.obvalia.utils.file.JsonFiles
import com.obvalia.utils.file.MediaFiles
import com.obvalia.utils.storage.AppStoragePaths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File

class RendavelLargeFileUploader {
    //针对视频进行压缩
    var enableCompress = true
    /**
     * 50 shl 20 is 50 × 1,048,576 = 52,428,800 bytes. Compression is considered only for files
     * strictly larger than this.
     */
    var leastCompressSize = 50 shl 20

    fun uploadPodcastVideo(
        originFile: String?,
        mimeType: String?,
        listener: Uploader.OnUploadListener?
    ): UploadTask? {
        // A null or empty path or mime type creates no task and returns null.
        if (!TextUtils.isEmpty(originFile) && !TextUtils.isEmpty(mimeType)) {
            // The task is created synchronously so the caller gets a handle at once, but upload is
            // only called later from the coroutine.
            val task: UploadTask = UploadTask(
                uploadEngine, infoManager, innerOnUploadListener(listener)
            )
            // This is a fresh scope, so cancelling the caller does not stop the copy, compression
            // or upload started here.
            CoroutineScope(Dispatchers.IO).launch {
                val path = copyFileToSandBox(originFile!!, mimeType!!)
                // All three checks run on the possibly copied sandbox path, not the caller's
                // original path.
                if (isVideoFile(mimeType) && isEnableCompress() &&
                    leastCompressSizeLimit(path)
                ) {
                    val startTime = System.currentTimeMillis()
                    videoCompress(path,
                        object : OnVideoProcessorProgressListener {
                            // A compression failure does not abort the upload. The uncompressed
                            // sandbox file is uploaded instead.
                            override fun onError(e: Exception?) {
                                LogEx.log("onError : " + e?.message)
                                reportCompressError(e)
                                task.upload(
                                    path,
                                    mimeType,
                                    "rendavel_live_upvideo"
                                )
                            }

                            override fun onProgress(progress: Float, output: String) {
                                // Only listeners extending OnVideoUploadListener receive
                                // compression progress, posted on the main thread. Other listeners
                                // see only upload callbacks.
                                if (listener is OnVideoUploadListener) {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        listener.onVideoCompressProgress(progress)
                                    }
                                }
                                // The compressed output is uploaded only when progress equals
                                // exactly 1.0f. Each such report launches its own upload.
                                if (progress == 1.0f) {
                                    CoroutineScope(Dispatchers.IO).launch {
                                        // Waits 500 ms before measuring both files and copying the
                                        // output.
                                        delay(500L)
                                        reportCompressInfo(
                                            File(path),
                                            File(output),
                                            System.currentTimeMillis() - startTime
                                        )
                                        //这里需要要先把文件复制到沙盒
                                        val realOutput =
                                            copyFileToSandBox(output, mimeType)
                                        task.upload(
                                            realOutput,
                                            mimeType,
                                            "rendavel_live_upvideo"
                                        )
                                    }
                                }
                            }
                        })
                } else {
                    task.upload(path, mimeType, "rendavel_live_upvideo")
                }
            }
            return task
        }
        return null
    }

    /**
     * The original path is returned when sandbox mode is off, the file is already in the sandbox,
     * or the copy fails. The destination name is the source file name prefixed with a hash of the
     * full source path.
     */
    private fun copyFileToSandBox(path: String, mimeType: String): String {
        if (AppStoragePaths.isSandboxModeEnabled() && !AppStoragePaths.isPathInSandbox(path)) {
            // For a source ending in "/a.mp4", the name is the hex of path.hashCode() plus
            // "_a.mp4". The same source path therefore always maps to the same destination name.
            val dstPath = sandBoxRootPath + Integer.toHexString(path.hashCode()) + "_" +
                path.substring(path.lastIndexOf("/") + 1)
            if (MediaFiles.copyExternalFileToAppStorage(content, path, dstPath, mimeType)) {
                return dstPath
            }
        }
        return path
    }

    /**
     * This JSON file backs infoManager's resume records. It lives in internal storage, not the
     * sandbox cache.
     */
    private fun fileInfoDataSavedFileName(): String {
        return AppStoragePaths.internalDataDir() + K_DEFAULT_FILE_NAME
    }

    /**
     * A null listener is allowed; analytics events are still sent. "isCompress" records the switch
     * state, not whether this particular file was actually compressed, since small or non-video
     * files skip compression.
     */
    private fun innerOnUploadListener(listener: Uploader.OnUploadListener?): Uploader.OnUploadListener {
        return object : Uploader.OnUploadListener {
            override fun onProgress(total: Int, progress: Int) {
                listener?.onProgress(total, progress)
            }

            override fun onSuccess(result: UploadResult?) {
                listener?.onSuccess(result)
                UMAnalyticsHelper.onEvent(ContextUtil.getContext(), EVENT_COMPRESS,
                    TAG_VIDEO_UPLOAD_SUCCESS,
                    hashMapOf(
                        "isCompress" to isEnableCompress(),
                        "url" to result?.url,
                        "md5" to result?.md5
                    )
                )
            }

            override fun onFailure(e: Exception?) {
                listener?.onFailure(e)
                UMAnalyticsHelper.onEvent(ContextUtil.getContext(), EVENT_COMPRESS,
                    TAG_VIDEO_UPLOAD_FAILURE,
                    hashMapOf(
                        "isCompress" to isEnableCompress(),
                        "e" to e?.message
                    )
                )
            }
        }
    }

    /**
     *  是否开启视频压缩（本地开关且灰度开关打开）
     */
    private fun isEnableCompress(): Boolean {
        // Both the local flag and the remote gray switch must be on. The gray switch defaults to
        // false when it has no value.
        return (enableCompress && FunctionGray.isEnabled(KEY_ENABLE_VIDEO_COMPRESS, false))
    }

    /**
     * Both fields are initialised at construction, before any method here can run.
     */
    private val sandBoxRootPath = AppStoragePaths.fileCacheRootDir()
    private val content = ContextUtil.getContext()

    private fun isVideoFile(mimeType: String?): Boolean {
        // This is a substring match: "video/mp4" gives true, "audio/mpeg" gives false, and null
        // gives false.
        return mimeType?.contains("video") ?: false
    }

    private fun leastCompressSizeLimit(file: String): Boolean {
        // File.length() returns 0 for a missing file, so a missing file is never compressed.
        return File(file).length() > leastCompressSize
    }

    private fun reportCompressError(e: Exception?) {
        UMAnalyticsHelper.onEvent(
            ContextUtil.getContext(), EVENT_COMPRESS,
            TAG_VIDEO_COMPRESS_ERROR,
            hashMapOf<String, Any?>("error" to e?.message)
        )
    }

    /**
     * @param compressCost 压缩耗时
     */
    private fun reportCompressInfo(
        originalFile: File,
        compressedFile: File,
        compressCost: Long
    ) {
        UMAnalyticsHelper.onEvent(
            ContextUtil.getContext(),
            EVENT_COMPRESS,
            TAG_VIDEO_COMPRESS_SUCCESS,
            hashMapOf(
                "origin_size" to originalFile.length(),
                "compressed_size" to compressedFile.length(),
                "elapsed" to compressCost
            )
        )
    }

    /**
     *  压缩逻辑
     */
    private fun videoCompress(
        inputPath: String,
        litener: OnVideoProcessorProgressListener
    ) {
        // The extension comes from the source format, for example "video/mp4" becomes ".mp4".
        val originMineType = AudioVideoUtils.getAudioVideoFormat(inputPath)
        val outExtension =
            originMineType.replace("video/", ".")
        val cacheDir = AudioVideoPathUtils.getCacheDir(content).absolutePath
        val outputFile = AudioVideoPathUtils.createOutputPath(
            content, cacheDir,
            outExtension
        )

        // If reading the size fails, the listener gets onError and the processor is never started.
        // The finally block releases the retriever on both paths.
        val metadataRetriever = MediaMetadataRetriever()
        var originWidth = 0
        var originHeight = 0
        try {
            metadataRetriever.setDataSource(inputPath)
            // A missing width or height metadata value becomes 0.
            originWidth = metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
            )?.toInt() ?: 0
            originHeight = metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
            )?.toInt() ?: 0
        } catch (e: Exception) {
            litener.onError(e)
            return
        } finally {
            metadataRetriever.release()
        }

        // 长边超过1920且短边超过1080时按长边缩放到1920
        val ratio: Double = if (originWidth > originHeight) {
            if (originWidth > 1920 && originHeight > 1080) {
                originWidth / 1920.0
            } else {
                1.0
            }
        } else {
            if (originHeight > 1920 && originWidth > 1080) {
                originHeight / 1920.0
            } else {
                1.0
            }
        }
        // 3840×2160 gives ratio 2.0, so the output is 1920×1080. 2560×1000 keeps ratio 1.0 because
        // the short side is not over 1080. Equal width and height take the portrait branch.
        val width = originWidth / ratio
        val height = originHeight / ratio
        // Output is fixed at 30 fps, and the bitrate is chosen from the scaled pixel count. For
        // 1920×1080 that count is 2,073,600.
        VideoProcessor.processor(content).input(inputPath)
            .output(outputFile).outWidth(
                width.toInt()
            ).outHeight(
                height.toInt()
            ).frameRate(
                30
            ).bitrate(
                AudioVideoUtils.getBitrate(
                    (width * height).toInt()
                )
            ).progressListener(
                object : VideoProgressListener {
                    override fun onProgress(progress: Float) {
                        // Every progress report carries the same output path, which the caller
                        // uses once progress reaches 1.0f.
                        litener.onProgress(progress, outputFile!!)
                    }

                    override fun onError(e: Exception?) {
                        litener.onError(e)
                    }
                }
            ).process()
    }

    /**
     * 视频压缩进度回调
     */
    private interface OnVideoProcessorProgressListener {
        /**
         * The output argument is the compressed file path, which the caller copies to the sandbox
         * and uploads.
         */
        fun onProgress(progress: Float, output: String)

        fun onError(e: Exception?)
    }

    /**
     * Callers extend this instead of Uploader.OnUploadListener to opt into compression progress.
     * The default does nothing.
     */
    abstract class OnVideoUploadListener : Uploader.OnUploadListener {
        open fun onVideoCompressProgress(progress: Float) {}
    }


    /**
     * This is built on first use and shared by every task this instance creates.
     */
    private val uploadEngine: UploadEngine by lazy {
        val uploadEngine = RendavelLargeFileUploaderEngine(
                String(), HttpEngine.getInstance(content)
        )
        uploadEngine
    }

    private val infoManager: UploadedFileInfoRecordManager by lazy{
        // Each get and save reads or rewrites the whole JSON file, with no caching here.
        val infoManager = UploadedFileInfoRecordManager(object : UploadedFileInfoRecordManager.FileInfoDataListener {
        override fun get(): JSONObject? {
            return JsonFiles.readObject(File(fileInfoDataSavedFileName()), K_CHAR_ENCODING)
        }

        override fun save(saveObject: JSONObject) {
            JsonFiles.writeObject(
                    saveObject,
                    File(fileInfoDataSavedFileName()),
                    K_CHAR_ENCODING
            )
        }
    })
        infoManager
    }
    /**
     * Both POST overloads pass params to ServerUrlUtil.fillHeaderInfo before delegating to
     * BaseUploadEngine.
     */
    private class RendavelLargeFileUploaderEngine(host: String?, httpEngine: HttpEngine?) : BaseUploadEngine(host, httpEngine) {
        override fun post(url: String, params: JSONObject): HttpEngine.Result {
            ServerUrlUtil.fillHeaderInfo(params)
            return super.post(url, params)
        }

        override fun post(url: String, params: JSONObject, name: String, block: ByteArray): HttpEngine.Result {
            ServerUrlUtil.fillHeaderInfo(params)
            return super.post(url, params, name, block)
        }
    }

    companion object {
        private const val EVENT_COMPRESS = "event_compress"
        private const val KEY_ENABLE_VIDEO_COMPRESS = "enable_video_compress"
        private const val K_CHAR_ENCODING = "utf-8"
        private const val K_DEFAULT_FILE_NAME = "file_upload_resume.dat"
        private const val TAG_VIDEO_COMPRESS_ERROR = "tag_video_compress_err"
        private const val TAG_VIDEO_COMPRESS_SUCCESS = "tag_video_compress_success"
        private const val TAG_VIDEO_UPLOAD_FAILURE = "tag_video_upload_failure"
        private const val TAG_VIDEO_UPLOAD_SUCCESS = "tag_video_upload_success"

        /**
         * This is a process-wide lazy singleton, so changes to enableCompress or leastCompressSize
         * affect every later upload through it.
         */
        @JvmStatic
        val instance: RendavelLargeFileUploader by lazy { RendavelLargeFileUploader() }
    }
}
