/*
 * Builds a tip toast, choosing once at construction between a system toast when notifications are
 * enabled and a CustomToast otherwise.
 */
package com.obvalia.talk.baseui.toast

import android.app.Activity

class NormTipToast(activity: Activity, text: String?, duration: Int) :
    NormToast() {
    init {
        iToast = if (isNotificationEnabled(activity)) {
            SystemToast.makeTipView(activity, text, duration)
        } else {
            CustomToast.makeTip(activity,text,duration)
        }
    }
}
