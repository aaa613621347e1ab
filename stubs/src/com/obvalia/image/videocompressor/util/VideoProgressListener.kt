// Stands in for the progress callback of the video compression library that the app keeps under
// com.obvalia.image.videocompressor (not in the first commit).
package com.obvalia.image.videocompressor.util

interface VideoProgressListener {
    /** progress runs 0..1; 1 means the output file is complete. */
    fun onProgress(progress: Float)

    fun onError(e: Exception?)
}
