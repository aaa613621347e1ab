package com.obvalia.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.obvalia.utils.storage.AppCacheDirectories
import java.io.File
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A disk cache of remote files, one file per url (named by the url's MD5). Downloads run on a
 * single background thread through the downloader given to [initialize]; listeners hear back on
 * the main thread with the cache key. RemoteFileDiskCache forwards to these members.
 */
class DiskLruCacheUtil private constructor() {
    /** Delivers the cache key of a finished download on the main thread. */
    class CacheMessageHandler(private val onCached: (String?) -> Unit) : Handler(Looper.getMainLooper()) {
        fun deliver(cacheKey: String?) {
            post { onCached(cacheKey) }
        }
    }

    private var context: Context? = null
    private var downloader: ((String) -> InputStream)? = null
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Sets the context and the downloader that fetches a url's bytes. */
    fun initialize(context: Context, downloader: (String) -> InputStream) {
        this.context = context.applicationContext ?: context
        this.downloader = downloader
    }

    private fun cacheDir(): File {
        val c = context ?: throw IllegalStateException("DiskLruCacheUtil is not initialized")
        return AppCacheDirectories.remoteFileDiskCacheDir(c).apply { mkdirs() }
    }

    private fun fileFor(key: String): File = File(cacheDir(), StringUtil.digest(key))

    /** Whether [url] is cached. */
    fun isCached(url: String?): Boolean = url != null && context != null && fileFor(url).exists()

    /** Downloads [url] into the cache unless cached, then tells [handler]. */
    fun cacheUrl(url: String?, handler: CacheMessageHandler?) {
        if (url == null) {
            handler?.deliver(null)
            return
        }
        executor.execute {
            val ok = isCached(url) || download(url)
            handler?.deliver(if (ok) url else null)
        }
    }

    /** Downloads [url] into the cache unless cached. */
    fun cacheUrl(url: String) = cacheUrl(url, null)

    private fun download(url: String): Boolean {
        val fetch = downloader ?: return false
        val target = fileFor(url)
        val tmp = File(target.path + ".tmp")
        return try {
            fetch(url).use { input -> tmp.outputStream().use { input.copyTo(it) } }
            tmp.renameTo(target)
        } catch (e: Exception) {
            LogEx.warn("cache $url failed: ${e.message}")
            tmp.delete()
            false
        }
    }

    /** Removes [url] from the cache. */
    fun removeCachedUrl(url: String) {
        fileFor(url).delete()
    }

    /** Stores the local file [fileName] under [cacheKey], then tells [handler]. */
    fun cacheFile(fileName: String, cacheKey: String, handler: CacheMessageHandler?) {
        executor.execute {
            val ok = FileEx.copyFile(File(fileName), fileFor(cacheKey))
            handler?.deliver(if (ok) cacheKey else null)
        }
    }

    /** A fresh temporary copy of the cached [url], or null when it is not cached. */
    fun copyToTemporaryFile(url: String): File? {
        val cached = fileFor(url)
        if (!cached.exists()) return null
        val c = context ?: return null
        val dir = AppCacheDirectories.remoteFileReadTempDir(c).apply { mkdirs() }
        val temp = File(dir, cached.name + "_" + System.currentTimeMillis())
        return if (FileEx.copyFile(cached, temp)) temp else null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private val INSTANCE = DiskLruCacheUtil()

        @JvmStatic
        fun getInstance(): DiskLruCacheUtil = INSTANCE
    }
}
