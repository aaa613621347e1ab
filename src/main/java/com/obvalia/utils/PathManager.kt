package com.obvalia.utils

import android.annotation.SuppressLint
import android.content.Context
import com.obvalia.utils.path.PersistentDirManager
import com.obvalia.utils.path.PublicDirManager
import java.io.File

/**
 * The app's directory layout. [initialize] must run once at start; every directory it hands out
 * exists and ends with a separator. The storage facade com.obvalia.utils.storage.AppStoragePaths
 * forwards to these members under the same names.
 */
class PathManager private constructor() {
    private var context: Context? = null
    private var sandbox = false

    /** Sets up the layout; [openSandboxMode] keeps public folders inside the app's own storage. */
    fun initialize(context: Context, openSandboxMode: Boolean) {
        this.context = context.applicationContext ?: context
        sandbox = openSandboxMode
    }

    private fun ctx(): Context = context ?: throw IllegalStateException("PathManager is not initialized")

    private fun dir(parent: String?, child: String): String? {
        if (parent == null) return null
        val file = File(parent, child)
        if (!file.exists() && !file.mkdirs()) return null
        return file.absolutePath + File.separator
    }

    /** Sandbox mode. */
    fun isSandboxModeEnabled(): Boolean = sandbox

    /** App-private root (files dir). */
    fun appPrivateRootDir(): String? = dir(ctx().filesDir.absolutePath, "")

    /** Compatibility files dir. */
    fun compatibilityFilesDir(): String? = dir(appPrivateRootDir(), "compat")

    /** Configured public root. */
    fun configuredPublicRootDir(): String? = PublicDirManager.getConfigPublicDir(ctx(), sandbox)

    /** Persistent root that survives reinstalls where the platform allows it. */
    fun persistentRootDir(): String? = PersistentDirManager.getPersistentDir(ctx(), sandbox)

    /** Internal data dir. */
    fun internalDataDir(): String? = dir(appPrivateRootDir(), "data")

    /** Internal persistent dir. */
    fun internalPersistentDir(): String? = dir(appPrivateRootDir(), "persistent")

    /** File cache root. */
    fun fileCacheRootDir(): String? = dir(ctx().cacheDir.absolutePath, "files")

    /** Public cache root. */
    fun publicCacheRootDir(): String? = dir(configuredPublicRootDir(), "cache")

    /** Image cache dir. */
    fun imageCacheDir(): String? = dir(fileCacheRootDir(), "image")

    /** Public picture cache dir. */
    fun publicPictureCacheDir(): String? = dir(publicCacheRootDir(), "picture")

    /** Public image dir (saved images). */
    fun publicImageDir(): String? = dir(configuredPublicRootDir(), "image")

    /** Camera capture dir. */
    fun cameraCaptureDir(): String? = dir(configuredPublicRootDir(), "camera")

    /** Saved files dir. */
    fun savedFilesDir(): String? = dir(configuredPublicRootDir(), "save")

    /** Voice cache dir. */
    fun voiceCacheDir(): String? = dir(fileCacheRootDir(), "voice")

    /** Web offline packages dir. */
    fun webOfflineDir(): String? = dir(appPrivateRootDir(), "weboffline")

    /** Whether [path] lies inside the app's own storage. */
    fun isPathInSandbox(path: String?): Boolean {
        if (path == null) return false
        val c = ctx()
        val roots = listOfNotNull(c.filesDir, c.cacheDir, c.getExternalFilesDir(null), c.externalCacheDir)
        return roots.any { path.startsWith(it.absolutePath) }
    }

    /** Copies what the persistent root holds into the internal persistent dir, keeping newer copies. */
    fun migrateInternalPersistentFiles(context: Context) {
        if (this.context == null) initialize(context, sandbox)
        val from = persistentRootDir() ?: return
        val to = internalPersistentDir() ?: return
        if (File(from).absolutePath == File(to).absolutePath) return
        File(from).listFiles()?.forEach { src ->
            val dest = File(to, src.name)
            if (!dest.exists()) {
                if (src.isDirectory) FileEx.copyDir(src, dest) else FileEx.copyFile(src, dest)
            }
        }
    }

    fun getRootDir(): String? = configuredPublicRootDir()
    fun getCachePath(): String? = fileCacheRootDir()
    fun getWebCacheDir(): String? = dir(fileCacheRootDir(), "webcache")
    fun getImageSavePath(): String? = publicImageDir()
    fun getPictureDir(): String? = publicPictureCacheDir()
    fun getPhotoDirectory(): String? = publicImageDir()
    fun getCameraDir(): String? = cameraCaptureDir()
    fun getVoiceDir(): String? = voiceCacheDir()
    fun getAudioDir(): String? = voiceCacheDir()
    fun tmpDir(): String? = dir(fileCacheRootDir(), "tmp")
    private fun tmpOrCache(): String = tmpDir() ?: (ctx().cacheDir.absolutePath + File.separator)
    fun tempPath(): String = tmpOrCache() + "temp_" + System.currentTimeMillis() + ".jpg"
    fun getTempPhotoPath(): String = (cameraCaptureDir() ?: tmpOrCache()) + "temp_photo.jpg"
    fun getTempPicturePath(): String = tmpOrCache() + "temp_picture_" + System.currentTimeMillis() + ".jpg"

    companion object {
        @SuppressLint("StaticFieldLeak")
        private val INSTANCE = PathManager()

        @JvmStatic
        fun getInstance(): PathManager = INSTANCE

        @JvmStatic
        fun instance(): PathManager = INSTANCE
    }
}
