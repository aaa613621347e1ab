// Stands in for the path helpers of the video compression library that the app keeps under
// com.obvalia.image.videocompressor (not in the first commit).
package com.obvalia.image.videocompressor.util

import android.content.Context
import java.io.File

object AudioVideoPathUtils {

    /** The folder compressed media go to, made if missing. */
    fun getCacheDir(context: Context): File {
        val dir = File(context.cacheDir, "video_compress")
        dir.mkdirs()
        return dir
    }

    /**
     * A new file path in dir ending with extension (".mp4"); null when dir cannot be made.
     */
    fun createOutputPath(context: Context, dir: String, extension: String): String? {
        val folder = File(dir)
        if (!folder.isDirectory && !folder.mkdirs()) {
            return null
        }
        return File(folder, "VID_${System.currentTimeMillis()}$extension").absolutePath
    }
}
