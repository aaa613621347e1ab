package com.rendavel.classroom.base.helper

import android.media.MediaMetadataRetriever

/**
 * Reads media durations for the classroom page and remembers them until the classroom closes.
 */
object MediaHelper {

    private val durations = HashMap<String, Long>()

    /** The duration of the media at path (a file path or an http address) in ms; -1 when unreadable. */
    @JvmStatic
    fun readDuration(path: String?): Long {
        if (path.isNullOrEmpty()) {
            return -1
        }
        durations[path]?.let { return it }
        val retriever = MediaMetadataRetriever()
        return try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, HashMap())
            } else {
                retriever.setDataSource(path)
            }
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: -1
            if (duration >= 0) {
                durations[path] = duration
            }
            duration
        } catch (e: Exception) {
            -1
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }

    /** Forgets the durations read in this classroom. */
    @JvmStatic
    fun release() {
        durations.clear()
    }
}
