/*
 * Adds Context helpers that read the screen size in pixels from the current resources and build a
 * TextView with preset style and layout parameters.
 */
package com.obvalia.utils.extension

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.rendavel.baselib.R

/**
 * Pixel values from resources.displayMetrics, read anew on each access rather than cached.
 */
val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels

/**
 * The default layoutParams is a fresh MATCH_PARENT by WRAP_CONTENT instance on each call, so views
 * built with defaults never share one. It is set on the view returned by setTextViewStyle.
 */
fun Context.newTV(
    sizeDp: Int = 16,
    colorId: Int = R.color.c,
    bold: Boolean = false,
    myGravity: Int = Gravity.CENTER,
    layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
): TextView {

    return TextView(this).setTextViewStyle(
        sizeDp = sizeDp,
        colorId = colorId,
        bold = bold,
        myGravity = myGravity
    ).apply {
        this.layoutParams = layoutParams
    }
}
