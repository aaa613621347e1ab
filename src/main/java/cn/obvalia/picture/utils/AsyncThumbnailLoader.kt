package cn.obvalia.picture.utils

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Loads the thumbnails of media-store pictures and videos on one background thread, one request
 * per tag, and hands each bitmap (null when none could be made) to its listener on the main
 * thread. A request cancelled before it finishes reports nothing.
 */
class AsyncThumbnailLoader(private val contentResolver: ContentResolver?) {

    interface AsyncThumbnailLoaderListener {
        fun onThumbnailLoadFinish(tag: Any, bitmap: Bitmap?)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val pending = HashMap<Any, Future<*>>()
    private var executor: ExecutorService? = null

    @Synchronized
    fun start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor()
        }
    }

    /** Drops every request; start() makes the loader usable again. */
    @Synchronized
    fun release() {
        executor?.shutdownNow()
        executor = null
        pending.clear()
    }

    @Synchronized
    fun loadThumbnail(tag: Any, isImage: Boolean, mediaId: Long, path: String?,
                      listener: AsyncThumbnailLoaderListener) {
        start()
        pending.remove(tag)?.cancel(false)
        lateinit var future: Future<*>
        future = executor!!.submit {
            val bitmap = load(isImage, mediaId, path)
            mainHandler.post {
                if (synchronized(this@AsyncThumbnailLoader) { pending[tag] === future && finished(tag) }) {
                    listener.onThumbnailLoadFinish(tag, bitmap)
                }
            }
        }
        pending[tag] = future
    }

    @Synchronized
    fun cancelLoad(tag: Any?) {
        if (tag != null) {
            pending.remove(tag)?.cancel(false)
        }
    }

    /** True, and the request forgotten, when [tag]'s request was not cancelled meanwhile. */
    @Synchronized
    private fun finished(tag: Any): Boolean = pending.remove(tag) != null

    @Suppress("DEPRECATION")
    private fun load(isImage: Boolean, mediaId: Long, path: String?): Bitmap? {
        val resolver = contentResolver
        val thumbnail = try {
            when {
                resolver == null -> null
                isImage -> MediaStore.Images.Thumbnails.getThumbnail(resolver, mediaId,
                        MediaStore.Images.Thumbnails.MINI_KIND, null)
                else -> MediaStore.Video.Thumbnails.getThumbnail(resolver, mediaId,
                        MediaStore.Video.Thumbnails.MINI_KIND, null)
            }
        } catch (e: Exception) {
            null
        }
        if (thumbnail != null || !isImage || path.isNullOrEmpty()) {
            return thumbnail
        }
        // Without a media-store thumbnail an image file is decoded at a reduced size.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= THUMBNAIL_SIZE && bounds.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2
        }
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    companion object {
        private const val THUMBNAIL_SIZE = 256
    }
}
