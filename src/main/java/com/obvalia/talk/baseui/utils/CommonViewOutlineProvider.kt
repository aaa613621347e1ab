package com.obvalia.talk.baseui.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Outlines a view as a rounded rectangle: all corners rounded (MODE_ALL), or only the top ones
 * (MODE_TOP: the rectangle reaches past the bottom edge by the radius, so those corners stay
 * square).
 */
class CommonViewOutlineProvider(private val mode: Int, private val radius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        val extra = if (mode == MODE_TOP) radius.toInt() else 0
        outline.setRoundRect(0, 0, view.width, view.height + extra, radius)
    }

    companion object {
        const val MODE_ALL = 0
        const val MODE_TOP = 1
    }
}
