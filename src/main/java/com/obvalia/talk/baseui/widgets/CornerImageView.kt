/*
 * Rounds the picture by clipping the canvas to a rounded rectangle the size of the view before the
 * ImageView draws into it. setRadius fills the radii and asks for a redraw, and onDraw rebuilds
 * the clip path from the current width and height on each draw, so a size change needs no extra
 * call.
 */
package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose four corners are rounded by their own radii (in pixels), set with setRadius;
 * all 0 draws the picture as it is.
 */
open class CornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Eight values, an x and a y radius per corner in the order top-left, top-right, bottom-right,
     * bottom-left, which is the order Path.addRoundRect reads.
     */
    private val radii = FloatArray(8)
    private val clipPath = Path()
    private val rect = RectF()

    fun setRadius(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        val values = intArrayOf(topLeft, topRight, bottomRight, bottomLeft)
        for (i in values.indices) {
            radii[i * 2] = values[i].toFloat()
            radii[i * 2 + 1] = values[i].toFloat()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // With every radius 0 the clip, save and restore are skipped.
        if (radii.all { it == 0f }) {
            super.onDraw(canvas)
            return
        }
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(rect, radii, Path.Direction.CW)
        // Restoring to the saved count keeps the clip from reaching anything drawn on this canvas
        // after the image.
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
