/*
 * Sends a back press through the AndroidX dispatcher when the activity has one, so registered
 * callbacks run; null or finishing activities are ignored.
 */
package com.obvalia.baselogic.utils

import android.app.Activity
import androidx.activity.OnBackPressedDispatcherOwner

object BackNavigation {

    @JvmStatic
    fun dispatch(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        if (activity is OnBackPressedDispatcherOwner) {
            activity.onBackPressedDispatcher.onBackPressed()
        } else {
            activity.onBackPressed()
        }
    }
}
