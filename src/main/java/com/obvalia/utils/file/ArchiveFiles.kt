/*
 * Offers Java-callable static methods for zip archives. The extract overloads pass exceptions up
 * from unzipTo, while directory zipping and best-effort extraction report success only as FileEx's
 * Boolean. Each suspend variant mirrors its blocking twin and must be called from a coroutine. The
 * listener overload adapts ProgressListener into the plain Kotlin callback that unzipTo accepts.
 */
package com.obvalia.utils.file

import com.obvalia.utils.FileEx
import com.obvalia.utils.unzipTo

object ArchiveFiles {
    const val PARENT_DIRECTORY_SEGMENT = "../"

    /**
     * Declared as a fun interface so both Java and Kotlin callers can pass a lambda. readSize and
     * totalSize arrive unchanged from unzipTo.
     */
    fun interface ProgressListener {
        fun onProgress(readSize: Long, totalSize: Long)
    }

    @Throws(Exception::class)
    @JvmStatic
    fun extract(archivePath: String, destinationPath: String) {
        archivePath.unzipTo(destinationPath)
    }

    @Throws(Exception::class)
    @JvmStatic
    fun extract(
        archivePath: String,
        destinationPath: String,
        listener: ProgressListener?
    ) {
        // Only pass a progress callback when a listener was given
        archivePath.unzipTo(
            destinationPath,
            listener?.let { progressListener ->
                { readSize: Long, totalSize: Long ->
                    progressListener.onProgress(readSize, totalSize)
                }
            }
        )
    }

    /**
     * FileEx.zipFolder's Boolean is the only success signal, and no exception is declared here.
     */
    @JvmStatic
    fun createFromDirectory(
        sourceDirectory: String,
        destinationFile: String
    ): Boolean {
        return FileEx.zipFolder(sourceDirectory, destinationFile)
    }

    @JvmStatic
    suspend fun createFromDirectoryAsync(
        sourceDirectory: String,
        destinationFile: String
    ): Boolean {
        return FileEx.zipFolderAsync(sourceDirectory, destinationFile)
    }

    /**
     * Unlike extract, this reports failure through the Boolean from FileEx.unzipFile rather than a
     * declared exception.
     */
    @JvmStatic
    fun extractBestEffort(
        archivePath: String,
        destinationPath: String
    ): Boolean {
        return FileEx.unzipFile(archivePath, destinationPath)
    }

    @JvmStatic
    suspend fun extractBestEffortAsync(
        archivePath: String,
        destinationPath: String
    ): Boolean {
        return FileEx.unzipFileAsync(archivePath, destinationPath)
    }
}
