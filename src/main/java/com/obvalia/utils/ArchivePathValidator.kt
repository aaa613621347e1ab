package com.obvalia.utils

import java.io.File
import java.io.IOException

/** Keeps archive entries inside the folder they are extracted to. */
object ArchivePathValidator {
    /** The file for [entryName] under [destDir]; throws when the name points outside it. */
    @JvmStatic
    @Throws(IOException::class)
    fun resolve(destDir: File, entryName: String): File {
        val root = destDir.canonicalFile
        val target = File(root, entryName).canonicalFile
        if (target != root && !target.path.startsWith(root.path + File.separator)) {
            throw IOException("Archive entry outside target folder: $entryName")
        }
        return target
    }
}
