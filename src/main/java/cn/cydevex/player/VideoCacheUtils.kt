package cn.cydevex.player

import android.content.Context
import java.io.File

/**
 * Where played videos are cached: "video-cache" under the app's cache directory (the external one
 * when there is one), made when missing.
 */
object VideoCacheUtils {
    @JvmStatic
    fun getVideoCacheDir(context: Context): File {
        val dir = File(context.externalCacheDir ?: context.cacheDir, "video-cache")
        dir.mkdirs()
        return dir
    }
}
