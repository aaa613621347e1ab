package com.rendavel.app.common.utils

import android.app.Activity
import android.content.Intent
import com.obvalia.baselogic.base.BaseApp

/**
 * Opens the screen that an intent names on behalf of the main screen (or of no screen, from a service).
 */
object OpenActivityUtils {

    /**
     * An intent aimed at another activity is started from mainActivity, or with a new task when there is none.
     * The main screen's own intent, and an intent that names no activity, open nothing.
     */
    @JvmStatic
    fun handleIntent(mainActivity: Activity?, intent: Intent) {
        val target = intent.component ?: return
        if (mainActivity != null && target.className == mainActivity.javaClass.name) {
            return
        }
        if (mainActivity != null) {
            mainActivity.startActivity(intent)
        } else {
            BaseApp.getApplication()?.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
