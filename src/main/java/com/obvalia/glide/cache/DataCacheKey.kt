/*
 * Cache key made of a source key and a signature, either of which may be null.
 */
package com.obvalia.glide.cache

import com.bumptech.glide.load.Key
import java.security.MessageDigest

class DataCacheKey(private val sourceKey: Key?, private val signature: Key?) : Key {

    /**
     * Two keys are equal only when both parts are equal, with null matching null.
     */
    override fun equals(o: Any?): Boolean {
        if (o is DataCacheKey) {
            val other = o
            return (sourceKey == other.sourceKey
                    && signature == other.signature)
        }
        return false
    }

    override fun hashCode(): Int {
        var result = sourceKey?.hashCode() ?: 0
        // Example: a source hash of 7 and a null signature give 31 * 7 + 0 = 217.
        result = 31 * result + (signature?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DataCacheKey{sourceKey=$sourceKey, signature=$signature}"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Feeds the source before the signature; a null part adds nothing to the digest.
        sourceKey?.updateDiskCacheKey(messageDigest)
        signature?.updateDiskCacheKey(messageDigest)
    }
}
