/*
 * Draws a view offscreen into a new bitmap of an exact pixel size, over a solid background color.
 */
package com.obvalia.talk.baseservice.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ViewBitmapRenderer {
    fun render(view: View, viewWidth: Int, viewHeight: Int, backgroundColor: Int): Bitmap {
        val measureWidth = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY)
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
        view.measure(measureWidth, measuredHeight)
        // Layout must follow measure because the bitmap is sized from view.width and view.height,
        // and these stay zero until the view is laid out.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        view.draw(canvas)

        return bitmap
    }
}
