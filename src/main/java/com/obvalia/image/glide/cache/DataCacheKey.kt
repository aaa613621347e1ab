/*
 * Builds a Glide Key from a source key and a signature, used to look up disk-cache files. Equality
 * and hash cover both nullable parts. The digest takes the source first, then the signature, and
 * null parts add nothing.
 */
package com.obvalia.image.glide.cache

import com.bumptech.glide.load.Key
import java.security.MessageDigest

class DataCacheKey(
    private val sourceKey: Key?,
    private val signature: Key?
) :
    Key {
    override fun equals(o: Any?): Boolean {
        if (o is DataCacheKey) {
            return sourceKey == o.sourceKey && signature == o.signature
        }
        return false
    }

    override fun hashCode(): Int {
        var result = sourceKey?.hashCode() ?: 0
        result = 31 * result + (signature?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DataCacheKey{sourceKey=$sourceKey, signature=$signature}"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        sourceKey?.updateDiskCacheKey(messageDigest)
        signature?.updateDiskCacheKey(messageDigest)
    }
}
