/*
 * Wraps a CacheCore behind a read-write lock so that reads can run together while removals, clears
 * and puts each run alone. Every method takes its lock, makes one call to the core and releases
 * the lock in finally, so an exception from the core still frees the lock. Each instance has its
 * own lock, so the sync and async singletons do not lock against each other.
 */
package com.obvalia.task_cache

import androidx.annotation.Size
import com.obvalia.task_cache.cache.CacheCore
import com.obvalia.task_cache.entity.CacheResponse
import java.lang.reflect.Type
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Description：缓存管理类
 */
open class CacheManager {

    /**
     * Public so the subclasses' initCache can swap in a configured core; until then a
     * builder-default core is used.
     */
    var mCacheManager: CacheCore = CacheCore.Builder().build()

    private val mLock: ReadWriteLock = ReentrantReadWriteLock()

    open fun <T> get(@Size(min = 1) key: String, clazz: Class<T>?): CacheResponse<T> {
        mLock.readLock().lock()
        try {
            return mCacheManager.get(key, clazz)
        } finally {
            mLock.readLock().unlock()
        }
    }

    open fun remove(@Size(min = 1) key: String): Boolean {
        mLock.writeLock().lock()
        try {
            return mCacheManager.remove(key)
        } finally {
            mLock.writeLock().unlock()
        }
    }

    open fun <T> get(@Size(min = 1) key: String, type: Type): CacheResponse<T> {
        mLock.readLock().lock()
        try {
            return mCacheManager.get(key, type)
        } finally {
            mLock.readLock().unlock()
        }
    }

    open fun remove(keys: Array<String>): Boolean {
        mLock.writeLock().lock()
        try {
            return mCacheManager.removeAll(keys)
        } finally {
            mLock.writeLock().unlock()
        }
    }

    open fun clear(): Boolean {
        mLock.writeLock().lock()
        try {
            return mCacheManager.clear()
        } finally {
            mLock.writeLock().unlock()
        }
    }

    open fun <T> put(@Size(min = 1) key: String, data: T, cacheTime: Long): Boolean {
        mLock.writeLock().lock()
        try {
            // The core's put takes the data before the key, the reverse of this method's parameter
            // order.
            return mCacheManager.put(data, key, cacheTime)
        } finally {
            mLock.writeLock().unlock()
        }
    }

}
