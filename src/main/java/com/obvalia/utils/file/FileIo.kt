/*
 * Gives Java and Kotlin callers one static entry point for hashing, copying, sizing, deleting and
 * closing files. Blocking methods and their suspend twins come in pairs, and the suspend ones can
 * only run inside a coroutine. Overloads that take a File or a String path reach the matching
 * FileEx overload, so the behaviour for each form is defined there.
 */
package com.obvalia.utils.file

import android.content.Context
import android.content.res.AssetManager

import com.obvalia.utils.FileEx
import com.obvalia.utils.copyAssetsFiles
import com.obvalia.utils.deleteDir
import com.obvalia.utils.deleteDirFile

import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Each method forwards its arguments unchanged to FileEx or to a com.obvalia.utils extension. The
 * result is whatever that call returns.
 */
object FileIo {

    @JvmStatic
    fun md5(file: File): String? {
        return FileEx.MD5(file)
    }

    @JvmStatic
    suspend fun md5Async(file: File): String? {
        return FileEx.MD5Async(file)
    }

    @JvmStatic
    fun md5(filePath: String): String? {
        return FileEx.MD5(filePath)
    }

    @JvmStatic
    suspend fun md5Async(filePath: String): String? {
        return FileEx.MD5Async(filePath)
    }

    /**
     * quickMd5 and md5 reach different FileEx functions, so compare a value only with one produced
     * by the same method.
     */
    @JvmStatic
    fun quickMd5(file: File): String? {
        return FileEx.quickMD5(file)
    }

    @JvmStatic
    suspend fun quickMd5Async(file: File): String? {
        return FileEx.quickMD5Async(file)
    }

    @JvmStatic
    fun quickMd5(filePath: String): String? {
        return FileEx.quickMD5(filePath)
    }

    @JvmStatic
    suspend fun quickMd5Async(filePath: String): String? {
        return FileEx.quickMD5Async(filePath)
    }

    @JvmStatic
    fun copyFile(
        sourceFile: File,
        destinationFile: File
    ): Boolean {
        return FileEx.copyFile(sourceFile, destinationFile)
    }

    /**
     * Nullable arguments are passed straight through, so FileEx.copyDir decides what a null source
     * or destination does. No result is returned.
     */
    @JvmStatic
    fun copyDirectory(
        sourceDirectory: File?,
        destinationDirectory: File?
    ) {
        FileEx.copyDir(sourceDirectory, destinationDirectory)
    }

    @JvmStatic
    suspend fun copyDirectoryAsync(
        sourceDirectory: File?,
        destinationDirectory: File?
    ) {
        FileEx.copyDirAsync(sourceDirectory, destinationDirectory)
    }

    @JvmStatic
    fun copyAssetFile(
        assetManager: AssetManager,
        assetPath: String,
        destinationFile: File
    ): Boolean = FileEx.copyAssets(assetManager, assetPath, destinationFile)

    @Throws(Exception::class)
    @JvmStatic
    fun directorySizeBytes(directory: File): Long = FileEx.getFileSize(directory)

    @JvmStatic
    fun characterCount(file: File, charset: String): Long = FileEx.getFileCharNum(file, charset)

    @JvmStatic
    fun extension(path: String?): String? = FileEx.getExtensionName(path)

    @JvmStatic
    fun deleteFile(path: String?) {
        FileEx.deleteFile(path)
    }

    @JvmStatic
    fun deleteFile(file: File): Boolean = FileEx.delete(file)

    /**
     * deleteRoot is forwarded unchanged to FileEx.deleteFolder.
     */
    @JvmStatic
    fun deleteDirectory(path: String, deleteRoot: Boolean) {
        FileEx.deleteFolder(path, deleteRoot)
    }

    @JvmStatic
    fun deleteRecursively(file: File) {
        FileEx.recursionDeleteFile(file)
    }

    /**
     * Uses the String extension deleteDir rather than FileEx, while deleteDirectoryContents uses
     * deleteDirFile.
     */
    @JvmStatic
    fun deleteDirectoryAndContents(path: String) {
        path.deleteDir()
    }

    @JvmStatic
    fun deleteDirectoryContents(path: String) {
        path.deleteDirFile()
    }

    @JvmStatic
    fun copyFileToStream(sourceFile: File, outputStream: OutputStream): Boolean =
        FileEx.copyFileToStream(sourceFile, outputStream)

    @JvmStatic
    fun copyStreamToFile(inputStream: InputStream?, destinationFile: File): Boolean =
        FileEx.copyStreamToFile(inputStream, destinationFile)

    /**
     * Needs a Context because copyAssetsFiles is an extension on Context. The method is declared
     * to throw Exception.
     */
    @Throws(Exception::class)
    @JvmStatic
    fun copyAssetTree(context: Context, assetPath: String, destinationPath: String) {
        context.copyAssetsFiles(assetPath, destinationPath)
    }

    /**
     * A null closeable is passed to FileEx.closeQuite as is.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        FileEx.closeQuite(closeable)
    }
}
