/*
 * Gives the app one set of static storage entry points. Two of them take a Context and act:
 * initialize, with a sandbox flag, and migrateInternalPersistentFiles. The rest take no Context
 * and return either a path string that may be null, or a Boolean sandbox answer.
 */
package com.obvalia.utils.storage

import android.content.Context
import com.obvalia.utils.PathManager

/**
 * Java-callable facade. Each member forwards to the same-named member of
 * PathManager.getInstance(), adding no caching, locking or null handling of its own.
 */
object AppStoragePaths {
    @JvmStatic
    fun appPrivateRootDir(): String? = PathManager.getInstance().appPrivateRootDir()

    @JvmStatic
    fun cameraCaptureDir(): String? = PathManager.getInstance().cameraCaptureDir()

    @JvmStatic
    fun compatibilityFilesDir(): String? = PathManager.getInstance().compatibilityFilesDir()

    @JvmStatic
    fun configuredPublicRootDir(): String? = PathManager.getInstance().configuredPublicRootDir()

    /**
     * AppCacheDirectories adds child names to this root for its log, remote-file, web resource and
     * web view cache paths, so its value shapes all of them.
     */
    @JvmStatic
    fun fileCacheRootDir(): String? = PathManager.getInstance().fileCacheRootDir()

    @JvmStatic
    fun imageCacheDir(): String? = PathManager.getInstance().imageCacheDir()

    @JvmStatic
    fun initialize(context: Context, openSandboxMode: Boolean) {
        // openSandboxMode is the only sandbox input this object accepts. isSandboxModeEnabled
        // takes no argument and reads its answer from PathManager.
        PathManager.getInstance().initialize(context, openSandboxMode)
    }

    /**
     * AppCacheDirectories builds taskObjectCacheDir on this value, and also uses it as the
     * fallback root for web offline packages.
     */
    @JvmStatic
    fun internalDataDir(): String? = PathManager.getInstance().internalDataDir()

    @JvmStatic
    fun internalPersistentDir(): String? = PathManager.getInstance().internalPersistentDir()

    /**
     * path may be null here. PathManager decides what Boolean a null path gets.
     */
    @JvmStatic
    fun isPathInSandbox(path: String?): Boolean = PathManager.getInstance().isPathInSandbox(path)

    @JvmStatic
    fun isSandboxModeEnabled(): Boolean = PathManager.getInstance().isSandboxModeEnabled()

    @JvmStatic
    fun migrateInternalPersistentFiles(context: Context) {
        PathManager.getInstance().migrateInternalPersistentFiles(context)
    }

    @JvmStatic
    fun persistentRootDir(): String? = PathManager.getInstance().persistentRootDir()

    /**
     * AppCacheDirectories hands this value out unchanged as the Glide disk cache root.
     */
    @JvmStatic
    fun publicCacheRootDir(): String? = PathManager.getInstance().publicCacheRootDir()

    @JvmStatic
    fun publicImageDir(): String? = PathManager.getInstance().publicImageDir()

    @JvmStatic
    fun publicPictureCacheDir(): String? = PathManager.getInstance().publicPictureCacheDir()

    @JvmStatic
    fun savedFilesDir(): String? = PathManager.getInstance().savedFilesDir()

    @JvmStatic
    fun voiceCacheDir(): String? = PathManager.getInstance().voiceCacheDir()

    /**
     * AppCacheDirectories treats a null or empty result here as "use internalDataDir instead".
     */
    @JvmStatic
    fun webOfflineDir(): String? = PathManager.getInstance().webOfflineDir()
}
