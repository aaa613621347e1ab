package com.obvalia.utils

import android.annotation.SuppressLint
import android.content.Context
import com.obvalia.utils.path.PersistentDirManager
import com.obvalia.utils.path.PublicDirManager
import java.io.File

/**
 * The app's directory layout. [k] must run once at start; every directory it hands out exists
 * and ends with a separator. The one-letter names are the forms the storage facade calls
 * (see com.obvalia.utils.storage.AppStoragePaths for what each one is).
 */
class PathManager private constructor() {
    private var context: Context? = null
    private var sandbox = false

    /** Sets up the layout; [openSandboxMode] keeps public folders inside the app's own storage. */
    fun k(context: Context, openSandboxMode: Boolean) {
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
    fun r(): Boolean = sandbox

    /** App-private root (files dir). */
    fun h(): String? = dir(ctx().filesDir.absolutePath, "")

    /** Compatibility files dir. */
    fun a(): String? = dir(h(), "compat")

    /** Configured public root. */
    fun g(): String? = PublicDirManager.getConfigPublicDir(ctx(), sandbox)

    /** Persistent root that survives reinstalls where the platform allows it. */
    fun o(): String? = PersistentDirManager.getPersistentDir(ctx(), sandbox)

    /** Internal data dir. */
    fun c(): String? = dir(h(), "data")

    /** Internal persistent dir. */
    fun m(): String? = dir(h(), "persistent")

    /** File cache root. */
    fun d(): String? = dir(ctx().cacheDir.absolutePath, "files")

    /** Public cache root. */
    fun f(): String? = dir(g(), "cache")

    /** Image cache dir. */
    fun p(): String? = dir(d(), "image")

    /** Public picture cache dir. */
    fun q(): String? = dir(f(), "picture")

    /** Public image dir (saved images). */
    fun s(): String? = dir(g(), "image")

    /** Camera capture dir. */
    fun t(): String? = dir(g(), "camera")

    /** Saved files dir. */
    fun e(): String? = dir(g(), "save")

    /** Voice cache dir. */
    fun u(): String? = dir(d(), "voice")

    /** Web offline packages dir. */
    fun v(): String? = dir(h(), "weboffline")

    /** Whether [path] lies inside the app's own storage. */
    fun j(path: String?): Boolean {
        if (path == null) return false
        val c = ctx()
        val roots = listOfNotNull(c.filesDir, c.cacheDir, c.getExternalFilesDir(null), c.externalCacheDir)
        return roots.any { path.startsWith(it.absolutePath) }
    }

    /** Copies what the persistent root holds into the internal persistent dir, keeping newer copies. */
    fun b(context: Context) {
        if (this.context == null) k(context, sandbox)
        val from = o() ?: return
        val to = m() ?: return
        if (File(from).absolutePath == File(to).absolutePath) return
        File(from).listFiles()?.forEach { src ->
            val dest = File(to, src.name)
            if (!dest.exists()) {
                if (src.isDirectory) FileEx.copyDir(src, dest) else FileEx.copyFile(src, dest)
            }
        }
    }

    fun getRootDir(): String? = g()
    fun getCachePath(): String? = d()
    fun getWebCacheDir(): String? = dir(d(), "webcache")
    fun getImageSavePath(): String? = s()
    fun getPictureDir(): String? = q()
    fun getPhotoDirectory(): String? = s()
    fun getCameraDir(): String? = t()
    fun getVoiceDir(): String? = u()
    fun getAudioDir(): String? = u()
    fun tmpDir(): String? = dir(d(), "tmp")
    private fun tmpOrCache(): String = tmpDir() ?: (ctx().cacheDir.absolutePath + File.separator)
    fun tempPath(): String = tmpOrCache() + "temp_" + System.currentTimeMillis() + ".jpg"
    fun getTempPhotoPath(): String = (t() ?: tmpOrCache()) + "temp_photo.jpg"
    fun getTempPicturePath(): String = tmpOrCache() + "temp_picture_" + System.currentTimeMillis() + ".jpg"

    companion object {
        @SuppressLint("StaticFieldLeak")
        private val INSTANCE = PathManager()

        @JvmStatic
        fun l(): PathManager = INSTANCE

        @JvmStatic
        fun getInstance(): PathManager = INSTANCE

        @JvmStatic
        fun instance(): PathManager = INSTANCE
    }
}
