/*
 * Animates user views to new margins and sizes on the main thread and keeps every started animator
 * in one shared list so they can all be cancelled together. Each start method re-posts itself to
 * the main thread when called elsewhere, returns early when the target matches the current layout,
 * then writes the animated ints back into the layout params on every frame. Cancel and end
 * listeners drop each animator from the list.
 */
package com.rendavel.classroom.userview.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obvalia.log.TKLog
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object ClassroomUserViewAnimationUtil {
    private val TAG = "UserViewAnimation"
    /**
     * Holds each animator from just before start until its cancel or end callback removes it;
     * being copy-on-write, it lets cancelAllAnimators iterate a snapshot while removals happen.
     */
    private val mObjectAnimators = CopyOnWriteArrayList<ObjectAnimator>()

    fun cancelAllAnimators() {
        // From any other thread it re-posts itself through a main-looper Handler and returns, so
        // the cancelling happens later, not before this call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { cancelAllAnimators() }
            return
        }
        for (animator in mObjectAnimators) {
            if (animator.isRunning) {
                TKLog.info(TAG, "cancelAllAnimators: start $animator")
                animator.cancel()
            }
            // cancel() already triggers onAnimationCancel, which removes the animator; this check
            // also drops entries that were not running, and removing a missing element is
            // harmless.
            if (!animator.isRunning) {
                mObjectAnimators.remove(animator)
            }
        }
    }

    fun startAnimator(view: View, location: JSONObject?, animation: JSONObject?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            view.post { startAnimator(view, location, animation) }
            return
        }
        if (location == null || animation == null) {
            return
        }

        // Each location key is read with optInt, so a missing key becomes 0; duration is in
        // milliseconds and defaults to 300.
        val width = location.optInt("width")
        val height = location.optInt("height")
        val left = location.optInt("left")
        val top = location.optInt("top")
        val duration = animation.optInt("duration", 300)
        // The view must use FrameLayout.LayoutParams or this cast throws; lp is the live object
        // the update listener mutates.
        val lp = view.layoutParams as FrameLayout.LayoutParams
        val currentMarginStart = lp.leftMargin

        // With margins 10/20 and size 100x80 already equal to the location values, no animator is
        // created or tracked.
        if (currentMarginStart == left && lp.topMargin == top && lp.width == width && lp.height == height
        ) {
            return
        }
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofInt("leftMargin", currentMarginStart, left),
            PropertyValuesHolder.ofInt("topMargin", lp.topMargin, top),
            PropertyValuesHolder.ofInt("width", lp.width, width),
            PropertyValuesHolder.ofInt("height", lp.height, height)
        )

        TKLog.info(TAG, "startAnimator: start $animator")
        // Each frame copies the four animated ints into lp and reassigns layoutParams so the view
        // is laid out again; animating left from 0 to 100, the frame at fraction 0.5 sets
        // leftMargin to 50.
        animator.addUpdateListener { animation ->
            lp.leftMargin = animation.getAnimatedValue("leftMargin") as Int
            lp.topMargin = animation.getAnimatedValue("topMargin") as Int
            lp.width = animation.getAnimatedValue("width") as Int
            lp.height = animation.getAnimatedValue("height") as Int
            view.layoutParams = lp
        }
        animator.addListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    TKLog.info(TAG, "startAnimator: remove after cancel $animator")
                    mObjectAnimators.remove(animator)
                }

                override fun onAnimationEnd(animation: Animator) {
                    TKLog.info(TAG, "startAnimator: remove after end $animator")
                    mObjectAnimators.remove(animator)
                }
            })

        mObjectAnimators.add(animator)
        animator.duration = duration.toLong()
        animator.start()
    }

    /**
     * Moves only the margins, over a fixed 150 ms, for any MarginLayoutParams. The thread hop
     * needs a non-null view, so a null view from any thread reaches the early return.
     */
    @SuppressLint("ObjectAnimatorBinding")
    fun startValueAnimator(view: View?, leftMargin: Int, topMargin: Int) {
        if (view != null && Looper.myLooper() != Looper.getMainLooper()) {
            view.post { startValueAnimator(view, leftMargin, topMargin) }
            return
        }
        if (view == null || view.layoutParams == null) {
            return
        }

        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        val currentMarginStart = lp.leftMargin
        if (currentMarginStart == leftMargin && lp.topMargin == topMargin) {
            return
        }

        val animator = ObjectAnimator.ofPropertyValuesHolder(
            lp,
            PropertyValuesHolder.ofInt("leftMargin", currentMarginStart, leftMargin),
            PropertyValuesHolder.ofInt("topMargin", lp.topMargin, topMargin)
        )
        TKLog.info(TAG, "startValueAnimator: start $animator")
        // Apply the animated margins to the view on every frame.
        animator.addUpdateListener { animation ->
            val value = animation.getAnimatedValue("leftMargin") as Int
            val valueV = animation.getAnimatedValue("topMargin") as Int
            lp.leftMargin = value
            lp.topMargin = valueV
            view.layoutParams = lp
        }
        animator.addListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    TKLog.info(TAG, "startValueAnimator: remove after cancel $animator")
                    mObjectAnimators.remove(animator)
                }

                override fun onAnimationEnd(animation: Animator) {
                    TKLog.info(TAG, "startValueAnimator: remove after end $animator")
                    mObjectAnimators.remove(animator)
                }
            })
        mObjectAnimators.add(animator)
        animator.duration = 150

        animator.start()
    }
}
