/*
 * Publishes a local file into the shared MediaStore collection: getContentValues builds a hidden
 * pending row, then saveMediaFile inserts it, copies the bytes and makes it visible, deleting the
 * row on any failure. Call getContentValues first and pass its result into saveMediaFile.
 */
package com.obvalia.utils.bitmap

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.WorkerThread
import com.obvalia.utils.file.FileIo
import java.io.File
import java.io.IOException
import kotlin.text.startsWith

internal fun getContentValues(
    mimeType: String,
    file: File,
    timeMillis: Long
): ContentValues {
    return ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        put(MediaStore.MediaColumns.TITLE, file.name)
        put(MediaStore.MediaColumns.DATE_TAKEN, timeMillis)
        put(MediaStore.MediaColumns.DATE_MODIFIED, timeMillis)
        put(MediaStore.MediaColumns.DATE_ADDED, timeMillis)

        // Any video/ type, such as video/mp4, goes under Movies; everything else, including
        // image/png, goes under Pictures.
        if (mimeType.startsWith("video/")) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
        } else {
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }

        // A pending row stays hidden from other apps until saveMediaFile sets this back to 0.
        put(MediaStore.MediaColumns.IS_PENDING, 1)
    }
}

@WorkerThread
internal fun saveMediaFile(
    uri: Uri,
    contentValues: ContentValues,
    contentResolver: ContentResolver,
    file: File
) {
    val itemUri = contentResolver.insert(uri, contentValues) ?: throw IOException("Unable to insert MediaStore row")

    try {
        val stream = contentResolver.openOutputStream(itemUri)
        // A null stream or a false copy result both end as false here.
        val copied = stream?.use { output -> FileIo.copyFileToStream(file, output) } == true
        if (!copied) {
            throw IOException("Unable to copy media into MediaStore")
        }

        // Clearing pending and expiry must touch exactly one row; any other count is treated as
        // failure.
        contentResolver.update(itemUri, ContentValues().apply {
            put(MediaStore.MediaColumns.IS_PENDING, 0)
            putNull(MediaStore.MediaColumns.DATE_EXPIRES)
        }, null, null).takeIf { it == 1 } ?: throw IOException("Unable to publish MediaStore row")
    } catch (exception: Exception) {
        // Removes the half-written row so no pending entry is left behind, then rethrows the
        // original exception.
        contentResolver.delete(itemUri, null, null)
        throw exception
    }
}
