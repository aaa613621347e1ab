/*
 * Uploads SDK logs kept beside the given log path: zip files already there are sent first, then
 * each sibling directory with a non-empty file is zipped, deleted and sent. A zip is deleted only
 * after its upload succeeds, so a zip left by a failed upload is sent again on the next call.
 */
package com.rendavel.rtc.utils

import com.obvalia.utils.file.ArchiveFiles
import java.io.File
import java.io.FilenameFilter

object SdkLogUploadHelper {

    /**
     * 1048576 bytes; UploadLogFile skips larger zips without a callback, so they stay on disk.
     */
    private const val MAX_FILE_SIZE = 1024 * 1024

    @Synchronized
    fun uploadSdkLog(path: String?) {
        path?.let { it ->
            val logFile = File(it)

            logFile.parentFile?.let {
                it.listFiles(FilenameFilter filterL@{ _, name ->
                    return@filterL name?.endsWith(".zip") ?: false
                })?.forEach {
                    uploadZipFile(it, it.name)
                }
            }

            logFile.parentFile?.listFiles(FilenameFilter filterL@{ dir, _ ->
                return@filterL dir?.isDirectory ?: false
            })?.forEach {
                val zipName = "${it.name}.zip"
                val zipFile = File(it.parentFile, zipName)

                if (needZipPackage(it)
                    && ArchiveFiles.createFromDirectory(it.absolutePath, zipFile.absolutePath)) {
                    // The directory is removed as soon as its zip exists, before the upload
                    // result, leaving the zip as the only copy.
                    deleteDirectory(it)
                    uploadZipFile(zipFile, zipName)
                }
            }
        }
    }

    private fun uploadZipFile(zipFile: File, fileName: String) {
        UploadLogFile.uploadLogFile(
            zipFile.absolutePath, fileName,
            MAX_FILE_SIZE, "agora_log", "application/zip", object : UploadLogFile.OnUploadLog {
                override fun onUploadFailed(message: String) {
                }

                // onUploadFailed does nothing, so only success removes the zip.
                override fun onUploadSuccess(uri: String?) {
                    if (zipFile.exists()) {
                        zipFile.delete()
                    }
                    LogPathManager.logFileUpload(uri, fileName)
                }
            })
    }

    /**
     * True only when the entry directly holds a non-empty file; a plain file yields null from
     * listFiles and so false.
     */
    private fun needZipPackage(dir: File): Boolean {
        return dir.listFiles()?.any { it.isFile && it.length() > 0 } ?: false
    }

    /**
     * Children go first because File.delete cannot remove a non-empty directory.
     */
    private fun deleteDirectory(dir: File) {
        dir.listFiles()?.forEach {
            if (it.isFile) {
                it.delete()
            } else {
                deleteDirectory(it)
            }
        }

        dir.delete()
    }
}
