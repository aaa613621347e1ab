/*
 * Reports image download progress by wrapping OkHttp response bodies. A URL registered with
 * addListener makes the interceptor swap in ProgressResponseBody, whose source counts bytes as
 * they are read and calls report. report works out the percentage, removes the listener on
 * completion and posts the callback to the main thread. The map is keyed by the full request URL
 * string, so the registered string must equal request.url exactly.
 */
package com.obvalia.image.glide.progress

import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one progress listener per image URL; glideProgressInterceptor, installed on the HTTP
 * client that downloads images, reports each matching body as it is read. A listener is dropped
 * once its download completes.
 */
object ProgressManager {

    /**
     * A concurrent map, because registration and the network reads that look listeners up and
     * remove them can happen on different threads.
     */
    private val listeners = ConcurrentHashMap<String, OnProgressListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(url: String, listener: OnProgressListener) {
        listeners[url] = listener
    }

    val glideProgressInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()
        val response = chain.proceed(request)
        val url = request.url.toString()
        val body = response.body
        // Bodies with no listener pass through untouched; a listener added after this check gets
        // no reports for this response.
        if (body == null || !listeners.containsKey(url)) {
            response
        } else {
            response.newBuilder().body(ProgressResponseBody(url, body)).build()
        }
    }

    private fun report(url: String, bytesRead: Long, totalBytes: Long, done: Boolean) {
        val listener = listeners[url] ?: return
        // The percentage needs a known length: 30,000 of 120,000 bytes gives 25, while an unknown
        // length (-1) keeps it at 0 until the end.
        val percentage = if (totalBytes > 0) (bytesRead * 100 / totalBytes).toInt() else 0
        val complete = done || (totalBytes > 0 && bytesRead >= totalBytes)
        if (complete) {
            listeners.remove(url)
        }
        // The listener was fetched before removal, so the final call with 100 still reaches it.
        mainHandler.post { listener.onProgress(complete, if (complete) 100 else percentage, bytesRead, totalBytes) }
    }

    private class ProgressResponseBody(private val url: String, private val body: ResponseBody) : ResponseBody() {
        /**
         * Reads report only when the whole-number percentage changes, so a known-length body posts
         * at most about 101 updates however small its chunks are. With unknown length, only the
         * first read and the end are reported.
         */
        private var lastPercentage = -1
        /**
         * Built once, lazily, so every source() call returns the same buffered stream with a
         * single running byte count.
         */
        private val source: BufferedSource by lazy {
            object : ForwardingSource(body.source()) {
                var totalRead = 0L
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    val total = contentLength()
                    if (read == -1L) {
                        report(url, totalRead, total, true)
                    } else {
                        totalRead += read
                        val percentage = if (total > 0) (totalRead * 100 / total).toInt() else 0
                        if (percentage != lastPercentage) {
                            lastPercentage = percentage
                            report(url, totalRead, total, false)
                        }
                    }
                    return read
                }
            }.buffer()
        }

        override fun contentType(): MediaType? = body.contentType()
        override fun contentLength(): Long = body.contentLength()
        override fun source(): BufferedSource = source
    }
}
