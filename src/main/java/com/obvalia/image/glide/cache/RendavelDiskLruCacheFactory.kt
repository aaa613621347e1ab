package com.obvalia.image.glide.cache

import android.content.Context
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.obvalia.image.imageloader.GlideSettingUtils
import java.io.File

class RendavelDiskLruCacheFactory private constructor(
    private val cacheDirectoryGetter: DiskLruCacheFactory.CacheDirectoryGetter,
    private val diskCacheSize: Long
) : DiskCache.Factory {

    companion object {
        /**
         * This holds the most recently built cache. getCacheFile returns null until build() has
         * succeeded once.
         */
        private var diskCache: DiskCache? = null

        /**
         * @param context          Ignored.
         * @param diskCacheName    The name of the cache directory.
         * @param diskCacheSize    The number of bytes the cache should use to cache files.
         * @return A new disk cache factory with the cache directory provided by
         * [GlideSettingUtils.cacheDir] and the given size
         * in bytes and name.
         */
        fun createDiskLruCacheFactory(
            context: Context,
            diskCacheName: String,
            diskCacheSize: Long
        ): DiskCache.Factory {
            return RendavelDiskLruCacheFactory(
                DiskLruCacheFactory.CacheDirectoryGetter {
                    // The path is read when build() runs, not when the factory is created.
                    // cacheDir must yield a String, or the cast throws.
                    File(GlideSettingUtils.cacheDir.invoke() as String, diskCacheName)
                },
                diskCacheSize
            )
        }

        fun getCacheFile(key: Key): File? {
            return if (diskCache != null) {
                diskCache!!.get(key)
            } else null
        }
    }

    override fun build(): DiskCache? {
        val cacheDir = cacheDirectoryGetter.cacheDirectory
        // Returning null leaves no disk cache for Glide. The static diskCache then keeps whatever
        // it held before.
        return if (cacheDir == null) {
            null
        } else if (!cacheDir.isDirectory && !cacheDir.mkdirs()) {
            null
        } else {
            diskCache = DiskLruCacheWrapper.create(
                cacheDir,
                diskCacheSize
            )
            diskCache
        }
    }

}
