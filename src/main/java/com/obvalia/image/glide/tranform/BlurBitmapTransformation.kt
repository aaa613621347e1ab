/*
 * Blurs a bitmap for Glide by first drawing the source, shrunk by the sampling factor, into a
 * pooled ARGB_8888 bitmap. That bitmap is then blurred with BlurUtils.rsBlur, or with
 * BlurUtils.blur if rsBlur throws. Radius and sampling are clamped once at construction. Equals,
 * hashCode and the disk cache key are all built from the clamped values, so instances with the
 * same settings share cache entries.
 */
package com.obvalia.image.glide.tranform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build

import androidx.annotation.RequiresApi

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Util
import com.obvalia.image.glide.utils.BlurUtils

import java.security.MessageDigest

/**
 * 具有高斯模糊效果的图片变换算法，优先使用RenderScript，失败时退回普通模糊
 *
 * @constructor 指定需要转换的[context]，[radius]和[sampling]的变换规则由以下
 * 提供，[radius]可用作调节图片的模糊程度
 * [sampling]可用作调节生成bitmap的大小缩放比例，[sampling]越大，生成bitmap
 * 的尺寸越小，性能越高，但是过大会导致模糊效果过于粗糙
 */

class BlurBitmapTransformation @JvmOverloads constructor(
    private val context: Context,
    private var radius: Int = MAX_RADIUS,
    private var sampling: Int = DEFAULT_SAMPLING
) : BitmapTransformation() {
    private val ID = BlurBitmapTransformation::class.java.name

    init {
        // Both values are clamped to 1..25, and sampling is included because it reuses MAX_RADIUS;
        // for example, radius 40 becomes 25 and sampling 0 becomes 1.
        this.radius = if (radius > MAX_RADIUS) {
            MAX_RADIUS
        } else if (radius < 1) {
            1
        } else {
            radius
        }
        this.sampling = if (sampling > MAX_RADIUS) {
            MAX_RADIUS
        } else if (sampling < 1) {
            1
        } else {
            sampling
        }
    }

    override fun equals(o: Any?): Boolean {
        return o is BlurBitmapTransformation && radius == o.radius && sampling == o.sampling
    }

    override fun hashCode(): Int {
        return Util.hashCode(
            ID.hashCode(),
            Util.hashCode(radius, Util.hashCode(sampling))
        )
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Integer division truncates, so a 1001x600 source with sampling 4 gives a 250x150 bitmap,
        // and scaling the canvas by 0.25 makes the full-size draw fit into it.
        val scaledWidth = width / sampling
        val scaledHeight = height / sampling
        val bitmap = pool.get(
            scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.scale(1 / sampling.toFloat(), 1 / sampling.toFloat())
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return try {
            BlurUtils.rsBlur(context, bitmap, radius)
        } catch (e: Exception) {
            BlurUtils.blur(bitmap, radius)!!
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The product is worked out before the string concatenation, so radius 25 and sampling 4
        // append "2504" to ID.
        messageDigest.update((ID + radius * 10 + sampling).toByteArray(Key.CHARSET))
    }

    companion object {
        private const val MAX_RADIUS = 25
        private const val DEFAULT_SAMPLING = 1
    }
}
