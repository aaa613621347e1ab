package com.obvalia.talk.baseui.toast

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.obvalia.talk.baselogic.R

import java.util.WeakHashMap

/**
 * A toast drawn in the activity's own content view, for when the app may not post notifications
 * (the system then hides its toasts). It shows the same views as SystemToast, one at a time per
 * activity, and goes after the toast's own time: 2 s short, 3.5 s long.
 */
class CustomToast private constructor(private val activity: Activity) : IToast {
    private var view: View? = null
    private var duration = Toast.LENGTH_SHORT
    private var gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    private var xOffset = 0
    private var yOffset = 0
    private val hide = Runnable { remove() }

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): IToast {
        this.gravity = gravity
        this.xOffset = xOffset
        this.yOffset = yOffset
        return this
    }

    override fun setDuration(duration: Int): IToast {
        // As SystemToast: only the two Toast constants are taken.
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            this.duration = duration
        }
        return this
    }

    override fun setView(view: View): IToast {
        this.view = view
        return this
    }

    override fun show() {
        val content = view ?: return
        if (activity.isFinishing) return
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // A new toast replaces the one still showing.
        showing.remove(activity)?.remove()
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
        if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP) params.topMargin = yOffset
        else params.bottomMargin = yOffset
        params.leftMargin = xOffset
        (content.parent as? ViewGroup)?.removeView(content)
        root.addView(content, params)
        showing[activity] = this
        content.postDelayed(hide, if (duration == Toast.LENGTH_LONG) LONG_MILLIS else SHORT_MILLIS)
    }

    private fun remove() {
        val content = view ?: return
        content.removeCallbacks(hide)
        (content.parent as? ViewGroup)?.removeView(content)
        if (showing[activity] === this) showing.remove(activity)
    }

    companion object {
        private const val SHORT_MILLIS = 2000L
        private const val LONG_MILLIS = 3500L
        private val showing = WeakHashMap<Activity, CustomToast>()

        private fun make(activity: Activity, layout: Int, textId: Int, text: String?, duration: Int): IToast {
            val view = LayoutInflater.from(activity).inflate(layout, null)
            view.findViewById<TextView>(textId).text = text
            val bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f,
                    activity.resources.displayMetrics).toInt()
            return CustomToast(activity).setView(view)
                    .setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, bottom)
                    .setDuration(duration)
        }

        /** The plain toast. */
        @JvmStatic
        fun makePlain(activity: Activity, text: String?, duration: Int): IToast = make(activity, R.layout.H, R.id.o2, text, duration)

        /** The success toast. */
        @JvmStatic
        fun makeSuccess(activity: Activity, text: String?, duration: Int): IToast = make(activity, R.layout.I, R.id.p2, text, duration)

        /** The tip toast. */
        @JvmStatic
        fun makeTip(activity: Activity, text: String?, duration: Int): IToast = make(activity, R.layout.J, R.id.q2, text, duration)

        /** Takes away the toast that activity still shows, when it is destroyed. */
        @JvmStatic
        fun removeToastOf(activity: Activity) {
            showing.remove(activity)?.remove()
        }
    }
}
