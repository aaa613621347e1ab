/*
 * Pushes raw camera frames into an Agora engine as external video frames. I420 data is copied into
 * one shared buffer, which is reused while the frame size stays the same and reallocated when it
 * changes, all under a lock. NV21 data goes into a fresh NV21Buffer for each frame. Frames are
 * dropped if an input is null, the size is not positive, the format is unsupported or there are
 * too few bytes. Call release to free the shared I420 buffer; the next I420 frame then allocates a
 * new one.
 */
package com.rendavel.rtc.agora.videoconsumer

import com.rendavel.rtc.agora.videosource.MediaIO
import com.rendavel.rtc.utils.CameraLog
import com.rendavel.video.capture.PixelFormat
import io.agora.base.JavaI420Buffer
import io.agora.base.NV21Buffer
import io.agora.base.VideoFrame
import io.agora.rtc2.RtcEngine

/**
 * 用于将帧数据直接传递给Agora
 */
object VideoFrameDispatcher {
    /**
     * Guards mI420Buffer so that release cannot free or replace it while dispatch is filling or
     * pushing it.
     */
    private val bufferLock = Any()
    /**
     * The reused I420 buffer, sized to the last I420 frame; it is null before the first such frame
     * and after release.
     */
    private var mI420Buffer: JavaI420Buffer? = null

    fun dispatch(
        consumer: RtcEngine?,
        data: ByteArray?,
        width: Int,
        height: Int,
        orientation: Int,
        format: PixelFormat
    ) {
        if (consumer == null || data == null) {
            return
        }

        if (width <= 0 || height <= 0) {
            CameraLog.e("dispatch: invalid frame size=${width}x${height}")
            return
        }

        // Maps the capture format to a MediaIO value, with -1 marking an unsupported format that
        // ends the call.
        val mediaIOPixelFormat = when {
            PixelFormat.I420 == format -> {
                MediaIO.PixelFormat.I420.value()
            }
            PixelFormat.NV21 == format -> {
                MediaIO.PixelFormat.NV21.value()
            }
            else -> {
                CameraLog.e("onDataReceived: pixel format not supported: $format")
                -1
            }
        }
        if (mediaIOPixelFormat == -1) {
            return
        }

        if (mediaIOPixelFormat == MediaIO.PixelFormat.I420.value()) {
            synchronized(bufferLock) {
                // When the size changes, the old buffer is released before a new one is allocated.
                if (mI420Buffer == null) {
                    mI420Buffer = JavaI420Buffer.allocate(width, height)
                } else if (mI420Buffer!!.width != width || mI420Buffer!!.height != height) {
                    mI420Buffer?.release()
                    mI420Buffer = JavaI420Buffer.allocate(width, height)
                }

                mI420Buffer?.let {
                    // The bytes needed are the three plane limits summed; shorter data is dropped,
                    // and any bytes past that total are ignored.
                    val expectedLength =
                        it.dataY.limit() + it.dataU.limit() + it.dataV.limit()
                    if (data.size < expectedLength) {
                        CameraLog.e("dispatch: invalid I420 frame size=${data.size}, expected=$expectedLength")
                        return
                    }
                    it.apply {
                        // Rewinds each plane so the puts below write from its start.
                        dataY.clear()
                        dataU.clear()
                        dataV.clear()
                    }.apply {
                        // The planes are read back to back from data: Y from offset 0, then U
                        // after Y, then V after Y and U.
                        dataY.put(data, 0, dataY.limit())
                        dataU.put(data, dataY.limit(), dataU.limit())
                        dataV.put(data, dataY.limit() + dataU.limit(), dataV.limit())
                    }.also {
                        // The timestamp is taken from the monotonic clock at push time, not at
                        // capture.
                        val videoFrame = VideoFrame(it, orientation, System.nanoTime())
                        consumer.pushExternalVideoFrame(videoFrame)
                    }
                }
            }
        } else if (mediaIOPixelFormat == MediaIO.PixelFormat.NV21.value()) {
            // NV21 is width*height bytes of luma plus half that much interleaved chroma, so
            // 640x480 needs 640*480*3/2 = 460800 bytes.
            val expectedLength = width * height * 3 / 2
            if (data.size < expectedLength) {
                CameraLog.e("dispatch: invalid NV21 frame size=${data.size}, expected=$expectedLength")
                return
            }
            // The empty lambda is the release callback, so nothing runs when the engine releases
            // this buffer.
            val videoFrame = VideoFrame(
                NV21Buffer(data, width, height) {}, orientation, System.nanoTime()
            )
            consumer.pushExternalVideoFrame(videoFrame)
        }
    }

    /**
     * Frees the shared I420 buffer under the same lock that dispatch holds.
     */
    fun release() {
        synchronized(bufferLock) {
            mI420Buffer?.release()
            mI420Buffer = null
        }
    }
}
