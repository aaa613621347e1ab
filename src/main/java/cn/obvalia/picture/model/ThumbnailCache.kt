/*
 * Process-wide map from media id to thumbnail, held through soft references so the garbage
 * collector may reclaim bitmaps under memory pressure.
 */
package cn.obvalia.picture.model

import android.graphics.Bitmap
import android.util.LongSparseArray

import java.lang.ref.SoftReference

object ThumbnailCache {

    private val sparseArray = LongSparseArray<SoftReference<Bitmap?>?>()

    fun clear() {
        sparseArray.clear()
    }

    /**
     * Returns null both for ids never stored and for entries whose bitmap was reclaimed.
     */
    operator fun get(mediaID: Long): Bitmap? {
        var bitmap: Bitmap? = null
        val softBitmap = sparseArray[mediaID]
        if (softBitmap != null) {
            bitmap = softBitmap.get()
        }
        return bitmap
    }

    fun put(mediaID: Long, bitmap: Bitmap) {
        sparseArray.put(mediaID, SoftReference(bitmap))
    }
}
