// Stands in for the media helpers of the video compression library that the app keeps under
// com.obvalia.image.videocompressor (not in the first commit).
package com.obvalia.image.videocompressor.util

import android.media.MediaMetadataRetriever
import java.net.URLConnection

object AudioVideoUtils {

    /**
     * The file's MIME type ("video/mp4"): from its metadata, else from its name; "" when neither
     * tells.
     */
    fun getAudioVideoFormat(path: String): String {
        val retriever = MediaMetadataRetriever()
        val fromMetadata = try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
        return fromMetadata ?: URLConnection.guessContentTypeFromName(path) ?: ""
    }

    /**
     * The bit rate for a frame of this many pixels at 30 fps: 3 bits per pixel per second
     * (1920x1080 gives about 6.2 Mbit/s), at least 300 kbit/s.
     */
    fun getBitrate(pixels: Int): Int {
        return maxOf(300_000, pixels * 3)
    }
}
