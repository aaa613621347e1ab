package com.obvalia.image.glide.progress

/**
 * Download progress of one image URL, called on the main thread; percentage runs 0..100.
 */
fun interface OnProgressListener {
    fun onProgress(isComplete: Boolean, percentage: Int, bytesRead: Long, totalBytes: Long)
}
