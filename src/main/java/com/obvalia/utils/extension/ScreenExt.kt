package com.obvalia.utils.extension

import android.content.Context

/** Screen width in pixels. */
fun getScreenWidth(context: Context): Int = context.screenWidth

/** Screen height in pixels. */
fun getScreenHeight(context: Context): Int = context.screenHeight
