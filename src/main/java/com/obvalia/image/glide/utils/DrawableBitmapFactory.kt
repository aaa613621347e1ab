package com.obvalia.image.glide.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas

object DrawableBitmapFactory {

    /**
     * Decodes a drawable resource at targetDensity dpi (0: the screen's), or draws it when it is
     * not a bitmap file, then scales it to width x height when both are above 0. Null for a null
     * context or an unknown resource.
     */
    fun createFromResource(context: Context?, resId: Int, width: Int, height: Int, targetDensity: Int): Bitmap? {
        if (context == null || resId == 0) {
            return null
        }
        val options = BitmapFactory.Options()
        if (targetDensity > 0) {
            options.inTargetDensity = targetDensity
        }
        var bitmap: Bitmap? = try {
            BitmapFactory.decodeResource(context.resources, resId, options)
        } catch (e: Exception) {
            null
        }
        if (bitmap == null) {
            val drawable = try {
                context.getDrawable(resId)
            } catch (e: Exception) {
                null
            } ?: return null
            val w = if (width > 0) width else drawable.intrinsicWidth.coerceAtLeast(1)
            val h = if (height > 0) height else drawable.intrinsicHeight.coerceAtLeast(1)
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, w, h)
            drawable.draw(Canvas(bitmap))
        }
        if (width > 0 && height > 0 && (bitmap!!.width != width || bitmap.height != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
        return bitmap
    }
}
