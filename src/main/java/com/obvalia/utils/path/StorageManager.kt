/*
 * Caches the app's own storage directory. Both dir managers use it for their sandbox branch. The
 * first getStorageDir call picks the external files dir, or the internal files dir when that is
 * null. It makes sure the directory exists, adds a trailing separator and drops a .nomedia file
 * into it.
 */
package com.obvalia.utils.path

import android.content.Context
import java.io.File
import java.io.IOException

object StorageManager {
    private var mStorageDir: String? = null

    // A .nomedia file keeps the media scanner out of this directory
    private fun forbidScanMediaInDir(storageDir: String) {
        val noMediaLst = File(storageDir, ".nomedia")
        if (!noMediaLst.exists()) {
            try {
                // A failed create is ignored, so the directory path is still returned.
                noMediaLst.createNewFile()
            } catch (ignored: IOException) {
            }
        }
    }

    private fun initStorageDir(context: Context) {
        val baseDir = context.getExternalFilesDir(null) ?: context.filesDir
        // This stays null if the directory is missing and cannot be created.
        mStorageDir = validateAndFormatPath(baseDir)
        val storageDirCached = mStorageDir
        if (storageDirCached != null) {
            forbidScanMediaInDir(storageDirCached)
        }
    }

    private fun validateAndFormatPath(directory: File?): String? {
        if (directory == null) {
            return null
        }
        if (!directory.exists() && !directory.mkdirs()) {
            return null
        }
        val absolutePath = directory.absolutePath
        val separator = File.separator
        return if (absolutePath.endsWith(separator)) absolutePath else absolutePath + separator
    }

    fun getStorageDir(context: Context): String? {
        // A null result is not remembered, so each call retries until one succeeds.
        if (mStorageDir == null) {
            initStorageDir(context)
        }
        return mStorageDir
    }
}
