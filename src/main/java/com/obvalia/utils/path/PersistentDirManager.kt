/*
 * Resolves one persistent directory path and keeps it in a field for the rest of the process. On
 * the first call, getPersistentDir uses StorageManager's directory when openSandBox is true, or
 * otherwise a hidden folder under external storage. If the lookup fails, the field stays null and
 * a later call tries again. After one success, later calls return the cached path whatever
 * openSandBox they pass.
 */
package com.obvalia.utils.path

import android.content.Context
import android.os.Environment
import com.obvalia.utils.LogEx
import java.io.File

object PersistentDirManager {
    private var mPersistentDir: String? = null

    private val legacyPersistentDir: String?
        get() {
            val directory = Environment.getExternalStorageDirectory() ?: return null
            val persistentDir = File(directory, ".com.alvevel")
            // Returns null when the folder is missing and mkdirs fails, so callers never get the
            // path of a folder that does not exist.
            if (!persistentDir.exists() && !persistentDir.mkdirs()) {
                return null
            }
            val absolutePath = persistentDir.absolutePath
            val separator = File.separator
            // The trailing separator lets callers add a child name by plain string concatenation.
            return if (absolutePath.endsWith(separator)) absolutePath else absolutePath + separator
        }

    private fun initPersistentDir(context: Context, isSandBox: Boolean): String? {
        mPersistentDir = if (isSandBox) {
            StorageManager.getStorageDir(context)
        } else {
            legacyPersistentDir
        }
        if (mPersistentDir == null) {
            LogEx.debug("PersistentDirManager: init persistent dir failed")
        }
        return mPersistentDir
    }

    fun getPersistentDir(context: Context, openSandBox: Boolean): String? {
        val cached = mPersistentDir
        if (cached == null) {
            synchronized(this) {
                // The field is read again under the lock, so two threads that both saw null run
                // the initialisation only once.
                var initedCached = mPersistentDir
                if (initedCached == null) {
                    initedCached = initPersistentDir(context, openSandBox)
                }
                return initedCached
            }
        } else {
            return cached
        }
    }
}
