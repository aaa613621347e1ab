/*
 * Defines the string values accepted as engine selectors by ImageLoadUtil.
 */
package com.obvalia.image.imageloader

@Retention
annotation class ImageLoaderSelector {
    companion object {
        const val IMAGE_LOADER = "ImageLoader"
        const val FRESCO = "Fresco"
        const val GLIDE = "Glide"
    }
}
