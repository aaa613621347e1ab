/*
 * Holds the display settings for loading an animated image into a view: size, aspect ratio,
 * circular or rounded corners, border, scale types, resource ids, a press drawable and a listener.
 * Only the size, placeholder id, failure id and listener are readable from outside. Everything
 * else is private and only takes part in equality, hashing and the text form. Equality and hashing
 * cover all sixteen constructor values, so two configs built from the same arguments compare
 * equal.
 */
package com.obvalia.imageloader.gifconfig

import android.graphics.drawable.Drawable
import android.widget.ImageView

class GifImageConfig(
    val width: Int = 0,
    val height: Int = 0,
    private val ratio: Float = 0f,
    private val isCircle: Boolean = false,
    private val radius: Float = 0f,
    private val borderColor: Int = 0,
    private val borderWidth: Int = 0,
    private val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,
    private val placeScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,
    private val failScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,
    private val onlyScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,
    val placeHolderId: Int = 0,
    val failImageId: Int = 0,
    private val onlyHolderId: Int = 0,
    private val pressDrawable: Drawable? = null,
    val listener: AbsImageListener? = null
) {
    /**
     * Floats are compared with compareTo rather than ==, so NaN equals NaN and 0f differs from
     * -0f, which keeps equality consistent with Float.hashCode. The drawable and listener are
     * compared with their own equals, so configs holding different drawable or listener instances
     * can be unequal even when every other value matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GifImageConfig) return false

        if (width != other.width) return false
        if (height != other.height) return false
        if (ratio.compareTo(other.ratio) != 0) return false
        if (isCircle != other.isCircle) return false
        if (radius.compareTo(other.radius) != 0) return false
        if (borderColor != other.borderColor) return false
        if (borderWidth != other.borderWidth) return false
        if (scaleType != other.scaleType) return false
        if (placeScaleType != other.placeScaleType) return false
        if (failScaleType != other.failScaleType) return false
        if (onlyScaleType != other.onlyScaleType) return false
        if (placeHolderId != other.placeHolderId) return false
        if (failImageId != other.failImageId) return false
        if (onlyHolderId != other.onlyHolderId) return false
        if (pressDrawable != other.pressDrawable) return false
        if (listener != other.listener) return false

        return true
    }

    /**
     * Combines the same sixteen values in the same order as equals, multiplying by 31 at each
     * step. Any value added to one method must be added to the other, or equal configs could hash
     * differently. isCircle contributes 1 or 0, and a null drawable or listener contributes 0.
     */
    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + ratio.hashCode()
        result = 31 * result + (if (isCircle) 1 else 0)
        result = 31 * result + radius.hashCode()
        result = 31 * result + borderColor.hashCode()
        result = 31 * result + borderWidth.hashCode()
        result = 31 * result + scaleType.hashCode()
        result = 31 * result + placeScaleType.hashCode()
        result = 31 * result + failScaleType.hashCode()
        result = 31 * result + onlyScaleType.hashCode()
        result = 31 * result + placeHolderId.hashCode()
        result = 31 * result + failImageId.hashCode()
        result = 31 * result + onlyHolderId.hashCode()
        result = 31 * result + (pressDrawable?.hashCode() ?: 0)
        result = 31 * result + (listener?.hashCode() ?: 0)
        return result
    }

    /**
     * The labels use m-prefixed names that differ from the property names, so log output will not
     * match the code's names exactly.
     */
    override fun toString(): String {
        return "GifImageConfig(mWidth=$width, mHeight=$height, mRatio=$ratio, mIsCircle=$isCircle, mRadius=$radius, mBorderColor=$borderColor, mBorderWidth=$borderWidth, mScaleType=$scaleType, mPlaceScaleType=$placeScaleType, mFailScaleType=$failScaleType, mOnlyScaleType=$onlyScaleType, mPlaceHolderId=$placeHolderId, mFailImageId=$failImageId, mOnlyHolderId=$onlyHolderId, mPressDrawable=$pressDrawable, mListener=$listener)"
    }


}
