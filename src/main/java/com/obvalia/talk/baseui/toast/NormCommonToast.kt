/*
 * Builds a plain toast, choosing once at construction between a system toast when notifications
 * are enabled and a CustomToast otherwise.
 */
package com.obvalia.talk.baseui.toast

import android.app.Activity

class NormCommonToast(activity: Activity, text: String?, duration: Int) : NormToast() {

    init {
        iToast = if (isNotificationEnabled(activity)) {
            SystemToast.makeCommonView(activity, text, duration)
        } else {
            CustomToast.makePlain(activity,text,duration)
        }
    }
}
