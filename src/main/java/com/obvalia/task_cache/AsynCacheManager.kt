/*
 * Runs cache operations off the caller's thread: each method posts a task to the shared executor,
 * and that task calls the inherited lock-guarded synchronous operation and passes the result to
 * the given callback on the executor's thread. initCache must run first, because it supplies both
 * the executor and the cache core. Until then the executor is null, so every call does nothing and
 * no callback fires.
 */
package com.obvalia.task_cache

import androidx.annotation.Size
import com.obvalia.task_cache.cache.CacheCore
import com.obvalia.task_cache.callback.OnCallbackListener
import com.obvalia.task_cache.callback.OnFailure
import com.obvalia.task_cache.entity.CacheResponse
import java.lang.reflect.Type
import java.util.concurrent.Executor

class AsynCacheManager : CacheManager() {

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AsynCacheManager()
        }

        private var mExecutor: Executor? = null

        /**
         * Each call replaces both the core and the executor, and nothing guards against repeat
         * calls.
         */
        @JvmStatic
        fun initCache(cacheManager: CacheCore, executor: Executor) {
            instance.mCacheManager = cacheManager
            mExecutor = executor
        }
    }

    fun <T> get(
        @Size(min = 1) key: String, clazz: Class<T>?,
        loader: OnCallbackListener<CacheResponse<T>>
    ) {
        mExecutor?.execute {
            loader.onResult(get(key, clazz))
        }
    }

    fun <T> put(
        @Size(min = 1) key: String, data: T,
        saver: OnCallbackListener<Boolean>,
        failure: OnFailure,
    ) {
        // The default lifetime is read from the core on the caller's thread when this is called,
        // not when the task runs.
        put(key, data, mCacheManager.defaultCacheTime(), saver, failure)
    }

    fun remove(
        @Size(min = 1) key: String,
        remove: OnCallbackListener<Boolean>,
    ) {
        mExecutor?.execute {
            remove.onResult(remove(key))
        }
    }

    fun <T> get(
        @Size(min = 1) key: String, type: Type,
        loader: OnCallbackListener<CacheResponse<T>>,
    ) {
        mExecutor?.execute {
            loader.onResult(get<T>(key, type))
        }
    }

    fun <T> put(
        @Size(min = 1) key: String, data: T, cacheTime: Long,
        saver: OnCallbackListener<Boolean>,
        failure: OnFailure,
    ) {
        mExecutor?.execute {
            // Only put sends exceptions to a failure callback; in the other methods an exception
            // from the cache escapes to the executor and the result callback is not invoked.
            try {
                saver.onResult(put(key, data, cacheTime))
            } catch (e: Exception) {
                failure.onFailure(e)
            }
        }
    }

    fun remove(
        remove: OnCallbackListener<Boolean>,
        keys: Array<String>,
    ) {
        mExecutor?.execute {
            remove.onResult(remove(keys))
        }
    }

    fun clear(remove: OnCallbackListener<Boolean>) {
        mExecutor?.execute {
            remove.onResult(clear())
        }
    }


}
