/*
 * Names video cache files by the MD5 of their URL and remembers the cache directory, so that a URL
 * can be mapped to its cached file.
 */
package com.obvalia.baselogic.utils

import android.content.Context
import androidx.annotation.Nullable
import cn.cydevex.player.VideoCacheUtils
import com.danikula.videocache.file.FileNameGenerator
import com.danikula.videocache.file.Md5FileNameGenerator
import java.io.File

object VideoCacheFileNameGenerator: FileNameGenerator {
    private val fileNameGenerator = Md5FileNameGenerator()

    override fun generate(url: String?): String {
        return fileNameGenerator.generate(url)
    }

    private var fileCachePath: File? = null

    fun getCacheDir(context: Context): File {
        fileCachePath = VideoCacheUtils.getVideoCacheDir(context)
        return fileCachePath!!
    }

    @Nullable
    fun getCachedFile(url: String?): File? {
        return fileCachePath?.let {
            return@let File(it, generate(url))
        }
    }
}
