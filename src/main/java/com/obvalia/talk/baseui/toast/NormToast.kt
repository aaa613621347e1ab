/*
 * A delegating toast whose concrete IToast is picked by a subclass at construction. Every call is
 * forwarded to that IToast, and the companion factories create the three variants.
 */
package com.obvalia.talk.baseui.toast

import android.app.Activity
import android.view.View
import androidx.core.app.NotificationManagerCompat

open class NormToast : IToast {

    /**
     * Stays null unless a subclass assigns it; while it is null, every method is a no-op.
     */
    var iToast: IToast? = null

    /**
     * Reads the app's notification-enabled state through the given context.
     */
    fun isNotificationEnabled(context: Activity): Boolean {
        val compat: NotificationManagerCompat = NotificationManagerCompat.from(context)
        return compat.areNotificationsEnabled()
    }

    /**
     * Returns this wrapper rather than the delegate, so chained calls keep going through
     * NormToast.
     */
    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): IToast {
        iToast?.setGravity(gravity, xOffset, yOffset)
        return this
    }

    override fun setDuration(duration: Int): IToast {
        iToast?.setDuration(duration)
        return this
    }

    override fun setView(view: View): IToast {
        iToast?.setView(view)
        return this
    }

    override fun show() {
        iToast?.show()
    }

    companion object {
        fun makeCommonView(activity: Activity, text: String?, duration: Int): IToast {
            return NormCommonToast(activity, text, duration)
        }

        fun makeSuccessView(activity: Activity, text: String?, duration: Int): IToast {
            return NormSuccessToast(activity, text, duration)
        }

        fun makeTipView(activity: Activity, text: String?, duration: Int): IToast {
            return NormTipToast(activity, text, duration)
        }
    }
}
