/*
 * GradientDrawable with a left-to-right two-colour fill and an optional corner radius; equal
 * colours give a solid fill.
 */
package com.obvalia.baselogic.widgets

import android.graphics.drawable.GradientDrawable

/**
 * 纯色辅助 实现圆角
 */
open class MGradientDrawable constructor(c: Int, radius: Int = 0)
    : GradientDrawable() {

    var myColors : IntArray = intArrayOf(0,0)

    init {
        orientation = Orientation.LEFT_RIGHT
        setData(c, c)
        cornerRadius = radius.toFloat()
    }

    /**
     * Each overload writes into myColors and then reassigns it to colors, which replaces the fill.
     */
    fun setData(startColor: Int, endColor: Int) {
        myColors[0] = startColor
        myColors[1] = endColor
        colors = myColors
    }

    fun setData(c: Int) {
        myColors[0] = c
        myColors[1] = c
        colors = myColors
    }

}
