/*
 * Turns a bitmap grey for Glide by drawing it through a ColorMatrix with saturation 0 into a
 * pooled bitmap. The new bitmap has the same size as the source and, when the source has a config,
 * the same config.
 */
package com.obvalia.image.glide.tranform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * des: 将图片进行黑白化的处理
 */
class GrayscaleBitmapTransformation : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val bitmap = pool.get(
            toTransform.width,
            toTransform.height,
            if (toTransform.config != null) toTransform.config else Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val saturation = ColorMatrix()

        saturation.setSaturation(0f)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(saturation)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key holds only the class name, because this transformation takes no settings.
        messageDigest.update(javaClass.name.toByteArray(Charsets.UTF_8))
    }
}
