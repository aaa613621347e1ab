package com.obvalia.baselogic.base

import android.content.Context
import com.obvalia.task_cache.SyncCacheManager
import com.obvalia.task_cache.cache.CacheCore
import java.io.File

/**
 * Opens the cache that requests asking for it (HttpTaskBuilder's CacheConfig) read and save their
 * replies in: kept on disk under the app's cache folder, so cached replies outlive the process.
 */
object HttpTaskCacheLauncher {
    @JvmStatic
    fun launcherTaskCache(context: Context) {
        SyncCacheManager.initCache(
            CacheCore.Builder()
                .diskDir(File(context.cacheDir, "http_task_cache"))
                .build()
        )
    }
}
