package com.obvalia.image.glide.utils

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BlurUtils {

    /**
     * Gaussian blur of bitmap in place with RenderScript; radius 1..25. Throws where RenderScript
     * is not available.
     */
    @Suppress("DEPRECATION")
    fun rsBlur(context: Context, bitmap: Bitmap, radius: Int): Bitmap {
        val rs = RenderScript.create(context)
        try {
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(radius.toFloat())
            script.setInput(input)
            script.forEach(output)
            output.copyTo(bitmap)
            return bitmap
        } finally {
            rs.destroy()
        }
    }

    /**
     * Blur without RenderScript: three box-blur passes across and down, close to a Gaussian of
     * the same radius. Works on a mutable copy; null when the bitmap cannot be copied.
     */
    fun blur(bitmap: Bitmap, radius: Int): Bitmap? {
        val result = (if (bitmap.isMutable) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, true)) ?: return null
        if (radius < 1) {
            return result
        }
        val w = result.width
        val h = result.height
        val pixels = IntArray(w * h)
        result.getPixels(pixels, 0, w, 0, 0, w, h)
        val box = (radius / 3).coerceAtLeast(1)
        val temp = IntArray(w * h)
        repeat(3) {
            boxPass(pixels, temp, w, h, box, true)
            boxPass(temp, pixels, w, h, box, false)
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    /**
     * One box blur pass of src into dst, along rows (horizontal) or columns; edges are clamped.
     */
    private fun boxPass(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val window = 2 * r + 1
        for (line in 0 until lines) {
            fun index(i: Int): Int {
                val c = i.coerceIn(0, length - 1)
                return if (horizontal) line * w + c else c * w + line
            }
            var a = 0; var red = 0; var g = 0; var b = 0
            for (i in -r..r) {
                val p = src[index(i)]
                a += p ushr 24; red += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
            }
            for (i in 0 until length) {
                dst[index(i)] = ((a / window) shl 24) or ((red / window) shl 16) or ((g / window) shl 8) or (b / window)
                val out = src[index(i - r)]
                val inn = src[index(i + r + 1)]
                a += (inn ushr 24) - (out ushr 24)
                red += ((inn shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((inn shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (inn and 0xff) - (out and 0xff)
            }
        }
    }
}
