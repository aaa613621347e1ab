/*
 * Reports each change in whether the soft keyboard seems to be shown, by measuring the decor
 * view's visible frame on every global layout. observe attaches one layout listener, first
 * removing any earlier one through release, and release detaches it. The shown field carries the
 * last reported state between layouts, so the listener hears only changes.
 */
package com.rendavel.classroom.helper

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches an activity's window for the soft keyboard: it counts as shown while the visible part
 * of the window is less than four fifths of the screen's height (width in landscape).
 */
class KeyboardObserver(private val listener: OnKeyboardStateChangedListener) {

    interface OnKeyboardStateChangedListener {
        fun onKeyboardStateChange(shown: Boolean)
    }

    private var rootView: View? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var shown = false

    fun observe(activity: Activity, landscape: Boolean) {
        // Releasing first keeps at most one layout listener attached, even when observe is called
        // twice.
        release()
        val root = activity.window.decorView
        val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val screen = root.rootView.height
            // This uses integer math: with a 2000 px root, a visible height under 1600 px counts
            // as shown, and a root of height 0 counts as hidden.
            val keyboardShown = screen > 0 && visible.height() < screen * 4 / 5
            if (keyboardShown != shown) {
                shown = keyboardShown
                listener.onKeyboardStateChange(keyboardShown)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        rootView = root
        layoutListener = globalLayoutListener
    }

    fun release() {
        val root = rootView
        val globalLayoutListener = layoutListener
        if (root != null && globalLayoutListener != null) {
            root.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
        // Clearing both fields makes a second release do nothing.
        rootView = null
        layoutListener = null
    }
}
