/*
 * Resolves one public directory path and keeps it in a field. It is either StorageManager's
 * directory in sandbox mode or a visible folder under external storage. It uses the same
 * check-lock-check path as PersistentDirManager.
 */
package com.obvalia.utils.path

import android.content.Context
import android.os.Environment
import java.io.File

object PublicDirManager {
    private var mConfigAblePublicDir: String? = null

    private val legacyPublicDir: String?
        get() {
            val directory = Environment.getExternalStorageDirectory() ?: return null
            val publicDir = File(directory, "rendavel")
            // A folder that cannot be created gives null, and unlike the persistent dir manager,
            // nothing is logged.
            if (!publicDir.exists() && !publicDir.mkdirs()) {
                return null
            }
            val absolutePath = publicDir.absolutePath
            val separator = File.separator
            // For example, "/sdcard/rendavel" becomes "/sdcard/rendavel/".
            return if (absolutePath.endsWith(separator)) absolutePath else absolutePath + separator
        }


    private fun initConfigPublicDir(context: Context, isSandBox: Boolean): String? {
        mConfigAblePublicDir = if (isSandBox) {
            StorageManager.getStorageDir(context)
        } else {
            legacyPublicDir
        }
        return mConfigAblePublicDir
    }

    fun getConfigPublicDir(context: Context, openSandBox: Boolean): String? {
        val cached = mConfigAblePublicDir
        if (cached == null) {
            synchronized(this) {
                var initedCached = mConfigAblePublicDir
                // The flag only matters while the field is null, so the first successful call
                // fixes which branch wins.
                if (initedCached == null) {
                    initedCached = initConfigPublicDir(context, openSandBox)
                }
                return initedCached
            }
        } else {
            return cached
        }
    }
}
