/*
 * Drives a CameraX session bound to a lifecycle owner, feeding a preview view, still capture and
 * video recording from one selected camera. startCamera must run first: it fills the lateinit
 * provider and use cases asynchronously on the main thread and sets isCameraReady. captureFrame
 * checks that flag, but startRecording reads videoCapture directly and so needs binding to have
 * finished. Recordings go to fresh temp files and reach saveVideo only on an error-free finalize,
 * while stills are decoded on the IO dispatcher, mirrored for the front camera, passed to
 * onFrameCaptured and deleted. switchCamera toggles the selector and rebinds.
 */
package com.obvalia.compose.utils.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.obvalia.log.TKLog
import com.obvalia.utils.storage.AppStoragePaths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoRecorderHelper @JvmOverloads constructor(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val saveVideo: (File) -> Unit,
    private val onFrameCaptured: ((Bitmap) -> Unit)? = null, // 帧捕获回调
    private val enableAudioRecording: Boolean = true,
    private val videoOutputDirectory: File? = null
) {
    private companion object {
        private const val VIDEO_LOG_TAG = "VideoUploadLifecycle"
    }

    private val _isRecording = mutableStateOf(false)
    private val _isCameraReady = mutableStateOf(false)

    val isRecording: State<Boolean> = _isRecording
    val isCameraReady: State<Boolean> = _isCameraReady

    private val previewView: PreviewView = PreviewView(context)
    /**
     * Lazy, so the provider is requested on the first startCamera call, and later rebinds reuse
     * the same future.
     */
    private val cameraProviderFuture by lazy {
        ProcessCameraProvider.getInstance(context)
    }
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var imageCapture: ImageCapture

    private var recording: Recording? = null
    private lateinit var videoCapture: VideoCapture<Recorder>
    /**
     * Read by startCamera when binding and by captureFrame to decide whether to mirror;
     * switchCamera flips it between the two defaults.
     */
    internal var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * Names look like VIDEO_ plus the yyyyMMdd_HHmmss timestamp plus an underscore, and
     * createTempFile adds a unique part, so two recordings started in the same second still get
     * different files.
     */
    private fun createOutputFile(): File {
        val timestamp =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Throws IllegalStateException when no directory was given and the cache root is null.
        val storageDir = videoOutputDirectory ?: File(
            AppStoragePaths.fileCacheRootDir()
                ?: throw IllegalStateException("Video output directory is unavailable")
        )
        // Fails with the path in the message when the directory is missing and cannot be created.
        check(storageDir.exists() || storageDir.mkdirs()) {
            "Unable to create video output directory: ${storageDir.absolutePath}"
        }
        return File.createTempFile("VIDEO_${timestamp}_", ".mp4", storageDir)
    }

    // 水平翻转工具函数
    private fun flipBitmap(bitmap: Bitmap): Bitmap {
        // Scaling x by -1 around the centre mirrors horizontally: for width 640 the pivot is 320,
        // so x maps to 640 - x, sending 0 to 640 and 640 to 0.
        val matrix = Matrix().apply {
            postScale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
        }
        return Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width, bitmap.height,
            matrix, true
        )
    }

    private fun logVideoFile(
        stage: String,
        file: File,
        detail: String = ""
    ) {
        // Logs existence, size and modification time on one line so each stage of a recording's
        // file can be traced.
        TKLog.info(
            VIDEO_LOG_TAG,
            "stage=$stage path=${file.absolutePath} exists=${file.exists()} isFile=${file.isFile} length=${file.length()} lastModified=${file.lastModified()} $detail"
        )
    }


    fun captureFrame() {
        // Returns silently until binding succeeds, so the lateinit imageCapture is never read
        // before startCamera assigns it.
        if (!_isCameraReady.value) return

        val photoFile = File.createTempFile(
            "IMG_${System.currentTimeMillis()}_",
            ".jpg",
            File(AppStoragePaths.fileCacheRootDir())
        )
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    exception.printStackTrace()
                    // A failed capture leaves no temp JPEG behind.
                    photoFile.delete()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Decoding and flipping run on the IO dispatcher, so onFrameCaptured is
                    // invoked off the main thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val originalBitmap = BitmapFactory.decodeFile(photoFile.absolutePath)
                            // Only frames taken with the front camera are mirrored.
                            val finalBitmap = if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                                flipBitmap(originalBitmap)
                            } else {
                                originalBitmap
                            }
                            onFrameCaptured?.invoke(finalBitmap)
                            // Only the file is deleted; the bitmap stays with the callback.
                            photoFile.delete()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            photoFile.delete()
                        }
                    }
                }
            }
        )
    }



    /**
     * Always the same view instance; each startCamera call attaches a new Preview to its surface
     * provider.
     */
    fun getPreviewView(): PreviewView = previewView

    fun startCamera() {
        // The listener runs on the main thread once the provider is available, and every call
        // rebuilds all three use cases.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            // 预览配置
            val preview = Preview.Builder()
                .build()
                .also { it.setSurfaceProvider(previewView.surfaceProvider) }

            // 图像捕获配置（质量优先模式）
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .build()

            // 视频录制配置
            val recorder = Recorder.Builder()
                .setQualitySelector(QualitySelector.from(Quality.HIGHEST))
                .build()

            videoCapture = VideoCapture.withOutput(recorder)

            try {
                // Clears use cases bound by any earlier call, so only the new set stays attached
                // after switchCamera.
                cameraProvider.unbindAll()

                cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    cameraSelector,
                    preview,
                    imageCapture,
                    videoCapture
                )

                _isCameraReady.value = true
            } catch (_: Exception) {
                _isCameraReady.value = false
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Lint's permission check is suppressed, so the caller must already hold camera and, when
     * audio is enabled, record-audio permission.
     */
    @SuppressLint("MissingPermission")
    fun startRecording() {
        val outputFile = createOutputFile()
        logVideoFile("output_created", outputFile)
        val fileOptions = FileOutputOptions.Builder(outputFile).build()

        // Recording events are delivered on the main thread and update isRecording there.
        recording = videoCapture.output
            .prepareRecording(context, fileOptions)
            .apply {
                if (enableAudioRecording) {
                    withAudioEnabled()
                }
            }
            .start(
                ContextCompat.getMainExecutor(context)
            ) { event ->
                when (event) {
                    is VideoRecordEvent.Start -> {
                        _isRecording.value = true
                        logVideoFile("recording_started", outputFile)
                    }

                    is VideoRecordEvent.Finalize -> {
                        logVideoFile(
                            "recording_finalized",
                            outputFile,
                            "error=${event.error}, cause=${event.cause?.message}"
                        )
                        // saveVideo runs only when the event has no error; isRecording is cleared
                        // either way.
                        if (!event.hasError()) {
                            saveVideo(outputFile)
                        }
                        _isRecording.value = false
                    }
                }
            }
    }

    fun stopRecording() {
        // Logs only when a recording is active.
        recording?.let {
            TKLog.info(VIDEO_LOG_TAG, "stage=stop_requested")
        }
        // stop finishes asynchronously: isRecording stays true until the Finalize event arrives,
        // and clearing the field makes further calls no-ops.
        recording?.stop()
        recording = null
    }

    fun switchCamera() {
        // isCameraReady is not reset here, so it keeps its old value until the rebind inside
        // startCamera completes or fails.
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
            CameraSelector.DEFAULT_BACK_CAMERA
        } else {
            CameraSelector.DEFAULT_FRONT_CAMERA
        }
        startCamera()
    }
}
