/*
 * Builds a success toast, choosing once at construction between a system toast when notifications
 * are enabled and a CustomToast otherwise.
 */
package com.obvalia.talk.baseui.toast

import android.app.Activity

class NormSuccessToast(activity: Activity, text: String?, duration: Int) : NormToast() {

    init {
        iToast = if (isNotificationEnabled(activity)) {
            SystemToast.makeSuccessView(activity, text, duration)
        } else {
            CustomToast.makeSuccess(activity,text,duration)
        }
    }

}
