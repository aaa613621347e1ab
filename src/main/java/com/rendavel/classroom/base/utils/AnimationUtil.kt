package com.rendavel.classroom.base.utils

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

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

    /**
     * A sent star flies to point (in its parent's coordinates): once the star has been laid out, its
     * centre moves onto point in 800 ms, and the listener hears the flight.
     */
    @JvmStatic
    fun playAnimation(context: Context, point: Point, star: View, listener: Animation.AnimationListener?) {
        star.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (star.width == 0) {
                    return
                }
                star.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val flight = TranslateAnimation(0f, (point.x - star.width / 2 - star.left).toFloat(),
                    0f, (point.y - star.height / 2 - star.top).toFloat())
                flight.duration = 800
                flight.setAnimationListener(listener)
                star.startAnimation(flight)
            }
        })
    }
}
