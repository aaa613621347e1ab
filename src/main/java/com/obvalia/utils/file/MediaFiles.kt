/*
 * Wraps FileEx media helpers for copying external content into the app's own storage, looking up
 * content Uris for image and video paths, adding files to the gallery and writing a Bitmap to a
 * file. Results come back exactly as FileEx returns them: a Boolean or a nullable Uri. The two
 * gallery methods return nothing.
 */
package com.obvalia.utils.file

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.obvalia.utils.FileEx

import java.io.File

object MediaFiles {

    /**
     * Context, uri and destinationPath may each be null and are passed on as is, so
     * FileEx.copyExternalUriToSandBox decides the outcome for missing values.
     */
    @JvmStatic
    fun copyExternalUriToAppStorage(
        context: Context?,
        uri: Uri?,
        destinationPath: String?
    ): Boolean {
        return FileEx.copyExternalUriToSandBox(context, uri, destinationPath)
    }

    @JvmStatic
    fun copyExternalFileToAppStorage(
        context: Context,
        externalPath: String,
        destinationPath: String,
        mimeType: String
    ): Boolean {
        return FileEx.copyFileToSandBox(context, externalPath, destinationPath, mimeType)
    }

    /**
     * The return type allows null, so callers must handle a missing Uri.
     */
    @JvmStatic
    fun imageContentUri(context: Context?, path: String): Uri? {
        return FileEx.getImageContentUri(context, path)
    }

    @JvmStatic
    fun videoContentUri(context: Context?, path: String): Uri? {
        return FileEx.getVideoContentUri(context, path)
    }

    @JvmStatic
    fun publishImageToGallery(context: Context, file: File) {
        FileEx.saveImageToGallery(context, file)
    }

    @JvmStatic
    fun publishVideoToGallery(context: Context, file: File) {
        FileEx.saveVideoToGallery(context, file)
    }

    /**
     * Calls the Bitmap overload of FileEx.saveToFile, which decides the format written.
     */
    @JvmStatic
    fun writeBitmapAsJpeg(bitmap: Bitmap, file: File): Boolean {
        return FileEx.saveToFile(bitmap, file)
    }

    @JvmStatic
    suspend fun writeBitmapAsJpegAsync(
        bitmap: Bitmap,
        file: File
    ): Boolean {
        return FileEx.saveToFileAsync(bitmap, file)
    }
}
