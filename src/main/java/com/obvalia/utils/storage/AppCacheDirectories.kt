/*
 * Builds cache directory locations on top of the AppStoragePaths roots. Most are made by adding a
 * fixed child name to a root string, so the root must end with a separator to give a proper child
 * path. The two File-returning methods fall back to the context's own cache dir when the shared
 * root is null.
 */
package com.obvalia.utils.storage

import android.content.Context
import java.io.File

object AppCacheDirectories {
    private const val REMOTE_FILE_CACHE_DIR_NAME = "diskCache"
    private const val REMOTE_FILE_TEMP_DIR_NAME = "voiceTmp"
    private const val TASK_OBJECT_CACHE_DIR_NAME = "taskCache"
    private const val WEB_OFFLINE_PACKAGE_DIR_NAME = "package"

    @JvmStatic
    fun glideDiskCacheRootDir(): String? = AppStoragePaths.publicCacheRootDir()

    /**
     * logCacheRootDir, sharedFileCacheRootDir and webViewCacheDir all return the same
     * fileCacheRootDir value.
     */
    @JvmStatic
    fun logCacheRootDir(): String? = AppStoragePaths.fileCacheRootDir()

    @JvmStatic
    fun remoteFileDiskCacheDir(context: Context): File =
        childOfFileCacheOrContextCache(context, REMOTE_FILE_CACHE_DIR_NAME)

    @JvmStatic
    fun remoteFileReadTempDir(context: Context): File =
        childOfFileCacheOrContextCache(context, REMOTE_FILE_TEMP_DIR_NAME)

    @JvmStatic
    fun sharedFileCacheRootDir(): String? = AppStoragePaths.fileCacheRootDir()

    @JvmStatic
    fun taskObjectCacheDir(): String = AppStoragePaths.internalDataDir() + TASK_OBJECT_CACHE_DIR_NAME

    @JvmStatic
    fun webOfflinePackageDir(): String {
        val webOfflineRoot = AppStoragePaths.webOfflineDir()
        // If the web offline root is null or empty, the internal data dir is used instead, so the
        // "package" folder sits under one of those two.
        val baseDir = if (webOfflineRoot.isNullOrEmpty()) AppStoragePaths.internalDataDir() else webOfflineRoot
        return baseDir + WEB_OFFLINE_PACKAGE_DIR_NAME
    }

    @JvmStatic
    fun webResourceCacheDir(): String =
        AppStoragePaths.fileCacheRootDir() + "classroom" + File.separator + "webcache"

    @JvmStatic
    fun webViewCacheDir(): String? = AppStoragePaths.fileCacheRootDir()

    /**
     * With a root of "/a/" and childName "diskCache", this gives "/a/diskCache". With a null root,
     * it gives diskCache under context.cacheDir, so callers always get a File.
     */
    private fun childOfFileCacheOrContextCache(context: Context, childName: String): File {
        val cacheRoot = AppStoragePaths.fileCacheRootDir()
        return if (cacheRoot != null) {
            File(cacheRoot + childName)
        } else {
            File(context.cacheDir, childName)
        }
    }
}
