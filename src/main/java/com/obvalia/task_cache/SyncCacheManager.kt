/*
 * Gates every cache operation on a one-time setup: before initCache runs, reads return a fresh
 * default CacheResponse and writes return false without touching the cache. After that, each call
 * goes to the lock-guarded CacheManager method.
 */
package com.obvalia.task_cache

import androidx.annotation.Size
import com.obvalia.task_cache.cache.CacheCore
import com.obvalia.task_cache.entity.CacheResponse
import java.lang.reflect.Type

class SyncCacheManager : CacheManager() {

    companion object {
        /**
         * Read by every override and set once by initCache; nothing resets it.
         */
        private var init = false

        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SyncCacheManager()
        }

        @JvmStatic
        fun initCache(cacheManager: CacheCore) {
            // Only the first call takes effect; later calls are ignored, even with a different
            // core.
            if (init) return
            init = true
            instance.mCacheManager = cacheManager
        }
    }


    override fun <T> get(@Size(min = 1) key: String, clazz: Class<T>?): CacheResponse<T> {
        if (!init) return CacheResponse()
        return super.get(key, clazz)
    }

    override fun remove(@Size(min = 1) key: String): Boolean {
        if (!init) return false
        return super.remove(key)
    }

    override fun remove(keys: Array<String>): Boolean {
        if (!init) return false
        return super.remove(keys)
    }

    override fun <T> get(@Size(min = 1) key: String, type: Type): CacheResponse<T> {
        if (!init) return CacheResponse()
        return super.get(key, type)
    }

    override fun clear(): Boolean {
        if (!init) return false
        return super.clear()
    }

    override fun <T> put(@Size(min = 1) key: String, data: T, cacheTime: Long): Boolean {
        if (!init) return false
        return super.put(key, data, cacheTime)
    }
}
