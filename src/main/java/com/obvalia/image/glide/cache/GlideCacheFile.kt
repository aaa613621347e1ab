/*
 * Finds the disk-cache file for a URL string by building a key with an empty signature. Returns
 * null for empty input, an unbuilt cache, a miss, or an IOException.
 */
package com.obvalia.image.glide.cache

import android.text.TextUtils
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.signature.EmptySignature
import java.io.File
import java.io.IOException

object GlideCacheFile {
    fun getCacheFile(model: String?): File? {
        if (TextUtils.isEmpty(model)) {
            return null
        }
        val key = DataCacheKey(GlideUrl(model), EmptySignature.obtain())
        return try {
            RendavelDiskLruCacheFactory.getCacheFile(key)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
