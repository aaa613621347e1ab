package com.rendavel.classroom.base.utils

import android.content.Context
import android.view.View

/**
 * The classroom's small view animations.
 */
object AnimationUtil {

    /**
     * The star badge pops: it grows by half and settles back.
     */
    @JvmStatic
    fun startAnimation(context: Context, view: View) {
        view.animate().cancel()
        view.scaleX = 1f
        view.scaleY = 1f
        view.animate().scaleX(1.5f).scaleY(1.5f).setDuration(150).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        }.start()
    }
}
