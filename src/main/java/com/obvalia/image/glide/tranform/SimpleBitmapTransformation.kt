package com.obvalia.image.glide.tranform

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * A BitmapTransformation that only needs transform: each instance is its own cache key, so two
 * instances never share a transformed result.
 */
abstract class SimpleBitmapTransformation : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((javaClass.name + System.identityHashCode(this)).toByteArray(Key.CHARSET))
    }
}
