/*
 * Adapts an ImageLoadTask to Glide's DataFetcher: loadData maps Glide's priority to an integer,
 * starts the download for the URL string, and forwards the callback's stream or error to Glide.
 * The received stream is kept so cleanup can close it, and cancel delegates to the task.
 */
package com.obvalia.image.glide.load

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl

import java.io.IOException
import java.io.InputStream

class OkHttpStreamFetcher(
    private val imageLoadTask: ImageLoadTask,
    private val url: GlideUrl
) : DataFetcher<InputStream> {

    private var stream: InputStream? = null
    private var callback: DataFetcher.DataCallback<in InputStream>? = null

    /**
     * Orders the values so more urgent Glide priorities get larger numbers, e.g. HIGH gives 10.
     */
    private fun switchPriority(priority: Priority): Int {
        return when (priority) {
            Priority.LOW -> -10
            Priority.NORMAL -> 0
            Priority.HIGH -> 10
            Priority.IMMEDIATE -> 30
        }
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    override fun cleanup() {
        // A close IOException is swallowed so the callback reference is still cleared.
        try {
            stream?.close()
        } catch (ex: IOException) {
        }
        callback = null
    }

    override fun cancel() {
        imageLoadTask.cancel()
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        imageLoadTask.startDownload(url.toStringUrl(), switchPriority(priority),
            object : ImageTaskCallback {
                override fun success(inputStream: InputStream) {
                    stream = inputStream
                    callback.onDataReady(stream)
                }

                // The error code and message are wrapped in a HttpException for Glide.
                override fun failed(errCode: Int, msg: String?) {
                    callback.onLoadFailed(HttpException(msg, errCode))
                }
            })
    }
}
