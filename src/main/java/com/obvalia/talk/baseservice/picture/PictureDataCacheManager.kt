package com.obvalia.talk.baseservice.picture

import android.content.Intent

/**
 * Holds picture lists in memory under a key, so that screens hand each other only the key (in a
 * ShowBigPictureOption or a result Intent) and not the lists themselves.
 */
object PictureDataCacheManager {
    const val RESULT_CACHE_KEY = "result_cache_key"

    class CacheData(val pictures: ArrayList<Picture>, val selectedPictures: ArrayList<Picture>?)

    private val caches = HashMap<String, CacheData>()

    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun putCache(key: String, pictures: ArrayList<Picture>, selectedPictures: ArrayList<Picture>? = null) {
        caches[key] = CacheData(pictures, selectedPictures)
    }

    @JvmStatic
    @Synchronized
    fun getCache(key: String?): CacheData? = key?.let { caches[it] }

    @JvmStatic
    @Synchronized
    fun removeCache(key: String) {
        caches.remove(key)
    }

    /**
     * The pictures a viewer returned under the Intent's result_cache_key; the entry is removed once
     * read. Null when the Intent names no key or the entry is gone.
     */
    @JvmStatic
    fun getPicturesFromIntent(data: Intent?): ArrayList<Picture>? {
        val key = data?.getStringExtra(RESULT_CACHE_KEY) ?: return null
        val cache = getCache(key)
        removeCache(key)
        return cache?.pictures
    }
}
