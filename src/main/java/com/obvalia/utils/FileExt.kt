package com.obvalia.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Extracts this archive into [destPath]. Throws on any failure; [progress] gets the bytes read
 * so far and the total uncompressed size after each block.
 */
@Throws(IOException::class)
fun String.unzipTo(destPath: String, progress: ((readSize: Long, totalSize: Long) -> Unit)? = null) {
    val destDir = File(destPath)
    if (!destDir.exists() && !destDir.mkdirs()) throw IOException("Unable to create $destPath")
    ZipFile(this).use { zip ->
        val entries = zip.entries().toList()
        val total = entries.sumOf { if (it.size > 0) it.size else 0L }
        var read = 0L
        val buffer = ByteArray(16 * 1024)
        for (entry in entries) {
            val target = ArchivePathValidator.resolve(destDir, entry.name)
            if (entry.isDirectory) {
                if (!target.exists() && !target.mkdirs()) throw IOException("Unable to create ${entry.name}")
                continue
            }
            target.parentFile?.let { if (!it.exists() && !it.mkdirs()) throw IOException("Unable to create ${it.path}") }
            zip.getInputStream(entry).use { input ->
                target.outputStream().use { output ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n <= 0) break
                        output.write(buffer, 0, n)
                        read += n
                        progress?.invoke(read, total)
                    }
                }
            }
        }
    }
}

/** Copies the asset file or folder [assetPath] to [destPath], folders recursively. */
@Throws(IOException::class)
fun Context.copyAssetsFiles(assetPath: String, destPath: String) {
    val children = assets.list(assetPath)
    if (children.isNullOrEmpty()) {
        val dest = File(destPath)
        dest.parentFile?.mkdirs()
        assets.open(assetPath).use { input -> dest.outputStream().use { input.copyTo(it) } }
        return
    }
    File(destPath).mkdirs()
    for (child in children) {
        copyAssetsFiles("$assetPath/$child", destPath + File.separator + child)
    }
}

/** Deletes this folder with everything in it. */
fun String.deleteDir(): Boolean = File(this).deleteRecursively()

/** Deletes everything inside this folder, keeping the folder. */
fun String.deleteDirFile(): Boolean {
    var ok = true
    File(this).listFiles()?.forEach { if (!it.deleteRecursively()) ok = false }
    return ok
}
