package com.obvalia.talk.baseservice.picture

import java.io.Serializable

/**
 * What the big-picture viewer shows and allows. The picture lists themselves stay in
 * PictureDataCacheManager; the option carries only their cache key.
 */
class ShowBigPictureOption : Serializable {
    private var cacheKey: String? = null
    private var currentIndex = 0
    private var maxSelectCount = 0
    private var selectable = false
    private var hideClose = false
    private var showLoading = false
    private var immersive = false
    private var allowSave = true

    fun cacheKey(): String? = cacheKey

    fun currentIndex(): Int = currentIndex

    fun maxSelectCount(): Int = maxSelectCount

    fun selectable(): Boolean = selectable

    fun hideClose(): Boolean = hideClose

    fun showLoading(): Boolean = showLoading

    fun immersive(): Boolean = immersive

    /** False for pictures under copyright, which may be shown but not saved. */
    fun allowSave(): Boolean = allowSave

    fun setCurrentIndex(currentIndex: Int): ShowBigPictureOption {
        this.currentIndex = currentIndex
        return this
    }

    fun setMaxSelectCount(maxSelectCount: Int): ShowBigPictureOption {
        this.maxSelectCount = maxSelectCount
        return this
    }

    fun setSelectable(selectable: Boolean): ShowBigPictureOption {
        this.selectable = selectable
        return this
    }

    fun setHideClose(hideClose: Boolean): ShowBigPictureOption {
        this.hideClose = hideClose
        return this
    }

    fun setShowLoading(showLoading: Boolean): ShowBigPictureOption {
        this.showLoading = showLoading
        return this
    }

    fun setAllowSave(allowSave: Boolean): ShowBigPictureOption {
        this.allowSave = allowSave
        return this
    }

    fun setImmersive(immersive: Boolean): ShowBigPictureOption {
        this.immersive = immersive
        return this
    }

    /**
     * Caches both lists under a new key, which the viewer reads and clears when it finishes.
     */
    @JvmOverloads
    fun setPictures(pictures: ArrayList<Picture>, selectedPictures: ArrayList<Picture>? = null): ShowBigPictureOption {
        val key = "pictures_${System.nanoTime()}"
        PictureDataCacheManager.putCache(key, pictures, selectedPictures)
        cacheKey = key
        return this
    }
}
