/*
 * Wraps a platform Toast behind IToast so callers can configure it through chained setters and
 * then call show(). The companion factories inflate a layout with a null parent and put the text
 * into one of its TextViews. Each factory then returns a toast built from that view, anchored at
 * the bottom 80dp up, with the requested duration. Each setter returns this, so the configuration
 * order is free as long as show() comes last.
 */
package com.obvalia.talk.baseui.toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.obvalia.talk.baselogic.R
import com.obvalia.utils.AndroidPlatformUtil

class SystemToast: IToast {

    private var mToast: Toast?

    constructor(context: Context) {
        // Built from the application context and empty text; its duration starts as LENGTH_SHORT
        // until setDuration changes it.
        mToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_SHORT)
    }

    override fun setDuration(duration: Int): IToast {
        // Any value other than the two constants is ignored and the current duration stays, so
        // setDuration(3000) leaves a new toast at LENGTH_SHORT.
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            mToast?.setDuration(duration)
        }
        return this
    }

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): IToast {
        mToast?.setGravity(gravity, xOffset, yOffset)
        return this
    }

    override fun setView(view: View): IToast {
        mToast?.setView(view)
        return this
    }

    override fun show() {
        mToast?.show()
    }

    companion object {
        fun makeCommonView(context: Context, text: String?, duration: Int): IToast {
            val view = LayoutInflater.from(context).inflate(R.layout.H, null)
            view.findViewById<TextView>(R.id.o2).text = text
            // The 80dp offset is converted to pixels for this context, and the duration argument
            // goes through the filter in setDuration.
            return SystemToast(context).setView(view)
                .setGravity(Gravity.BOTTOM, 0, AndroidPlatformUtil.dpToPx(80f, context))
                .setDuration(duration)
        }

        fun makeSuccessView(context: Context, text: String?, duration: Int): IToast {
            val view: View = LayoutInflater.from(context).inflate(R.layout.I, null)
            view.findViewById<TextView>(R.id.p2).text = text
            return SystemToast(context).setView(view)
                .setGravity(Gravity.BOTTOM, 0, AndroidPlatformUtil.dpToPx(80f, context))
                .setDuration(duration)
        }

        fun makeTipView(context: Context, text: String?, duration: Int): IToast {
            val view: View = LayoutInflater.from(context).inflate(R.layout.J, null)
            view.findViewById<TextView>(R.id.q2).text = text
            return SystemToast(context).setView(view)
                .setGravity(Gravity.BOTTOM, 0, AndroidPlatformUtil.dpToPx(80f, context))
                .setDuration(duration)
        }
    }
}
