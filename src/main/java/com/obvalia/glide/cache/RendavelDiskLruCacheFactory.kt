/*
 * Creates Glide disk caches in a named folder under the PathManager cache path and remembers the
 * last one built, so getFileForKey can look up files outside Glide. createFactory only records how
 * to find the folder. The folder is resolved and created when build runs.
 */
package com.obvalia.glide.cache

import android.content.Context
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.obvalia.utils.PathManager
import java.io.File

/**
 * <p>
 * 增加了sharedCache的复用机制
 */
class RendavelDiskLruCacheFactory private constructor(private val directoryGetter: DiskLruCacheFactory.CacheDirectoryGetter, private val maxSize: Long) : DiskCache.Factory {

    companion object {

        /**
         * Set by every successful build and null until then, so getFileForKey returns null before
         * Glide builds its cache.
         */
        private var sharedCache: DiskCache? = null

        private fun buildCacheFile(diskCacheName: String): File {
            return File(PathManager.getInstance().getCachePath(), diskCacheName)
        }

        fun createFactory(context: Context, diskCacheName: String, maxSize: Long): DiskCache.Factory {
            // The directory is computed only when build asks for it.
            return RendavelDiskLruCacheFactory(DiskLruCacheFactory.CacheDirectoryGetter {
                buildCacheFile(diskCacheName)
            }, maxSize)
        }

        fun getFileForKey(key: Key): File? {
            return sharedCache?.b(key)
        }
    }

    override fun build(): DiskCache? {
        // A null directory, or one that can't be created, yields no cache.
        val cacheDir = directoryGetter.cacheDirectory ?: return null
        if (cacheDir.isDirectory || cacheDir.mkdirs()) {
            // Replaces any previous shared cache, so the newest build wins.
            sharedCache = DiskLruCacheWrapper.c(cacheDir, maxSize)
            return sharedCache
        }
        return null
    }
}
