/*
 * Offers static entry points, usable from Java through JvmStatic, that forward each call to the
 * DiskLruCacheUtil singleton, adapting the Listener into that class's CacheMessageHandler.
 * initialize gives the singleton the context and the function used to fetch a URL as a stream.
 */
package com.obvalia.utils.cache

import android.content.Context
import com.obvalia.utils.DiskLruCacheUtil
import java.io.File
import java.io.InputStream
import kotlin.jvm.JvmStatic

object RemoteFileDiskCache {
    /**
     * A null listener maps to a null handler; otherwise onCached becomes the handler's callback.
     */
    private fun toLegacyListener(listener: Listener?): DiskLruCacheUtil.CacheMessageHandler? {
        if (listener == null) {
            return null
        }
        return DiskLruCacheUtil.CacheMessageHandler(listener::onCached)
    }

    @JvmStatic
    fun initialize(
        context: Context,
        streamDownloader: ((url: String) -> InputStream)
    ) {
        DiskLruCacheUtil.getInstance().initialize(context, streamDownloader)
    }

    @JvmStatic
    fun cacheUrl(url: String?, listener: Listener?) {
        DiskLruCacheUtil.getInstance().cacheUrl(url, toLegacyListener(listener))
    }

    @JvmStatic
    fun cacheUrl(url: String?) {
        // Unlike the two-argument form, a null url is dropped here and nothing is forwarded.
        url?.let(DiskLruCacheUtil.getInstance()::cacheUrl)
    }

    @JvmStatic
    fun isCached(url: String?): Boolean {
        return DiskLruCacheUtil.getInstance().isCached(url)
    }

    @JvmStatic
    fun removeCachedUrl(url: String) {
        DiskLruCacheUtil.getInstance().removeCachedUrl(url)
    }

    @JvmStatic
    fun cacheFile(fileName: String, cacheKey: String, listener: Listener?) {
        DiskLruCacheUtil.getInstance().cacheFile(fileName, cacheKey, toLegacyListener(listener))
    }

    @JvmStatic
    fun copyToTemporaryFile(url: String): File? {
        return DiskLruCacheUtil.getInstance().copyToTemporaryFile(url)
    }

    interface Listener {
        fun onCached(cacheKey: String?)
    }
}
