package com.obvalia.utils.storage

import android.content.Context
import com.obvalia.utils.PathManager

/**
 * Java-callable facade. Each member forwards to the instance returned by PathManager.l(), adding
 * no caching, locking or null handling of its own.
 */
object AppStoragePaths {
    @JvmStatic
    fun appPrivateRootDir(): String? = PathManager.l().h()

    @JvmStatic
    fun cameraCaptureDir(): String? = PathManager.l().t()

    @JvmStatic
    fun compatibilityFilesDir(): String? = PathManager.l().a()

    @JvmStatic
    fun configuredPublicRootDir(): String? = PathManager.l().g()

    @JvmStatic
    fun fileCacheRootDir(): String? = PathManager.l().d()

    @JvmStatic
    fun imageCacheDir(): String? = PathManager.l().p()

    @JvmStatic
    fun initialize(context: Context, openSandboxMode: Boolean) {
        // The sandbox flag is passed to PathManager unchanged.
        PathManager.l().k(context, openSandboxMode)
    }

    @JvmStatic
    fun internalDataDir(): String? = PathManager.l().c()

    @JvmStatic
    fun internalPersistentDir(): String? = PathManager.l().m()

    /**
     * A null path is passed through as is.
     */
    @JvmStatic
    fun isPathInSandbox(path: String?): Boolean = PathManager.l().j(path)

    @JvmStatic
    fun isSandboxModeEnabled(): Boolean = PathManager.l().r()

    @JvmStatic
    fun migrateInternalPersistentFiles(context: Context) {
        PathManager.l().b(context)
    }

    @JvmStatic
    fun persistentRootDir(): String? = PathManager.l().o()

    @JvmStatic
    fun publicCacheRootDir(): String? = PathManager.l().f()

    @JvmStatic
    fun publicImageDir(): String? = PathManager.l().s()

    @JvmStatic
    fun publicPictureCacheDir(): String? = PathManager.l().q()

    @JvmStatic
    fun savedFilesDir(): String? = PathManager.l().e()

    @JvmStatic
    fun voiceCacheDir(): String? = PathManager.l().u()

    @JvmStatic
    fun webOfflineDir(): String? = PathManager.l().v()
}
