// Stands in for the video compression engine (MediaCodec transcoding) that the app keeps under
// com.obvalia.image.videocompressor (not in the first commit). It takes the same settings and, in
// place of re-encoding, copies the input to the output, reporting progress as it goes.
package com.obvalia.image.videocompressor

import android.content.Context
import com.obvalia.image.videocompressor.util.VideoProgressListener
import java.io.File
import java.io.IOException

object VideoProcessor {

    fun processor(context: Context): Processor = Processor(context)

    class Processor(private val context: Context) {
        private var input: String? = null
        private var output: String? = null
        private var outWidth = 0
        private var outHeight = 0
        private var frameRate = 0
        private var bitrate = 0
        private var listener: VideoProgressListener? = null

        fun input(path: String): Processor = apply { input = path }
        fun output(path: String?): Processor = apply { output = path }
        fun outWidth(width: Int): Processor = apply { outWidth = width }
        fun outHeight(height: Int): Processor = apply { outHeight = height }
        fun frameRate(rate: Int): Processor = apply { frameRate = rate }
        fun bitrate(rate: Int): Processor = apply { bitrate = rate }
        fun progressListener(listener: VideoProgressListener): Processor = apply { this.listener = listener }

        /**
         * Runs on the calling thread. Errors (no input or output, unreadable input) go to the
         * listener's onError.
         */
        fun process() {
            try {
                val source = File(input ?: throw IOException("no input"))
                val target = File(output ?: throw IOException("no output"))
                val total = source.length().coerceAtLeast(1)
                var copied = 0L
                source.inputStream().use { from ->
                    target.outputStream().use { to ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = from.read(buffer)
                            if (read < 0) break
                            to.write(buffer, 0, read)
                            copied += read
                            if (copied < total) {
                                listener?.onProgress(copied.toFloat() / total)
                            }
                        }
                    }
                }
                listener?.onProgress(1f)
            } catch (e: Exception) {
                listener?.onError(e)
            }
        }
    }
}
