package com.obvalia.utils.cache

import android.content.Context
import com.obvalia.utils.DiskLruCacheUtil
import java.io.File
import java.io.InputStream
import kotlin.jvm.JvmStatic

object RemoteFileDiskCache {
    /**
     * A null listener becomes a null handler rather than a no-op.
     */
    private fun toLegacyListener(listener: Listener?): DiskLruCacheUtil.CacheMessageHandler? {
        if (listener == null) {
            return null
        }
        // The handler passes the cache key to onCached.
        return DiskLruCacheUtil.CacheMessageHandler(listener::onCached)
    }

    @JvmStatic
    fun initialize(
        context: Context,
        streamDownloader: ((url: String) -> InputStream)
    ) {
        DiskLruCacheUtil.i().k(context, streamDownloader)
    }

    @JvmStatic
    fun cacheUrl(url: String?, listener: Listener?) {
        // A null url is passed through unchanged here.
        DiskLruCacheUtil.i().p(url, toLegacyListener(listener))
    }

    @JvmStatic
    fun cacheUrl(url: String?) {
        // A null url is ignored, and no cache call is made.
        url?.let(DiskLruCacheUtil.i()::o)
    }

    @JvmStatic
    fun isCached(url: String?): Boolean {
        return DiskLruCacheUtil.i().l(url)
    }

    @JvmStatic
    fun removeCachedUrl(url: String) {
        DiskLruCacheUtil.i().g(url)
    }

    @JvmStatic
    fun cacheFile(fileName: String, cacheKey: String, listener: Listener?) {
        DiskLruCacheUtil.i().q(fileName, cacheKey, toLegacyListener(listener))
    }

    @JvmStatic
    fun copyToTemporaryFile(url: String): File? {
        return DiskLruCacheUtil.i().n(url)
    }

    interface Listener {
        fun onCached(cacheKey: String?)
    }
}
