package com.rendavel.app.common.utils

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.ActivityType
import com.obvalia.talk.baseservice.service.CallManagerService

/**
 * Opens the screen that an intent names on behalf of the main screen (or of no screen, from a service).
 */
object OpenActivityUtils {

    /**
     * An intent aimed at another activity is started from mainActivity, or with a new task when there is none.
     * The main screen's own intent opens the screen its "ActivityType" extra names (the call screen for a call
     * that came in, see ActivityIntentUtil), else nothing; an intent that names no activity opens nothing.
     */
    @JvmStatic
    fun handleIntent(mainActivity: Activity?, intent: Intent) {
        val target = intent.component ?: return
        if (mainActivity != null && target.className == mainActivity.javaClass.name) {
            if (intent.getIntExtra("ActivityType", 0) == ActivityType.kCallActivity.value()) {
                (ARouter.getInstance().build("/freetalk/service/call/manager").navigation() as? CallManagerService)
                    ?.toNewCallActivity(mainActivity)
            }
            return
        }
        if (mainActivity != null) {
            mainActivity.startActivity(intent)
        } else {
            BaseApp.getApplication()?.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
