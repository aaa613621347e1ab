/*
 * Draws a solid-colour stroke around the edge of a bitmap for Glide. The constructor converts the
 * border width from dp to pixels with the system display density and builds the stroke Paint once.
 * Transform copies the source at its own size into a pooled ARGB_8888 bitmap and then draws the
 * rectangle over it.
 */
package com.obvalia.image.glide.tranform

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import androidx.annotation.ColorInt

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class BorderTransformation(borderWidth: Int, @ColorInt borderColor: Int) :
    BitmapTransformation() {
    /**
     * Border width in pixels, which also serves as the stroke width and as part of the disk cache
     * key.
     */
    private val mBorderWidth: Float
    private val mBorderPaint: Paint
    private val ID = BorderTransformation::class.java.name
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(
            width, height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()
        canvas.drawBitmap(
            toTransform,
            null,
            Rect(0, 0, width, height),
            paint)
        paint.isAntiAlias = true
        // A stroke is centred on its path, so the rectangle is inset by half the width to keep the
        // whole border inside the bitmap; for example, a 6 px border on a 100x100 bitmap spans 3
        // to 97.
        canvas.drawRect(
            (0 + mBorderWidth / 2),
            (0 + mBorderWidth / 2),
            width - mBorderWidth / 2,
            height - mBorderWidth / 2,
            mBorderPaint
        )
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // For example, 2 dp at density 3 gives 6.0 px, so "60.0" and the colour are appended to ID.
        messageDigest.update((ID + mBorderWidth * 10 + "," + mBorderPaint.color).toByteArray(Key.CHARSET))
    }

    init {
        mBorderWidth = (Resources.getSystem().displayMetrics.density
                * borderWidth)
        mBorderPaint = Paint()
        mBorderPaint.setDither(true)
        mBorderPaint.setAntiAlias(true)
        mBorderPaint.setColor(borderColor)
        mBorderPaint.setStyle(Paint.Style.STROKE)
        mBorderPaint.strokeWidth = mBorderWidth
    }
}
