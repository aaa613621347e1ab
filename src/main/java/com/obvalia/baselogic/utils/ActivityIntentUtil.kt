/*
 * Builds intents that open the class named by BaseAppHelper.getMainActivity(), with the requested
 * ActivityType value and an optional Bundle as extras for that activity to route on.
 * getPendingIntent wraps the same intent so it can be launched later.
 */
package com.obvalia.baselogic.utils

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.BaseAppHelper
import com.obvalia.baselogic.constants.ActivityType

object ActivityIntentUtil {
    fun getIntent(activityType: ActivityType, bundle: Bundle?): Intent {
        var clazz: Class<*>? = null
        try {
            clazz = Class.forName(BaseAppHelper.getMainActivity())
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        val intent = Intent(BaseApp.getApplication(), clazz!!)
        // The intent is bound to the application context rather than an activity, and starting an
        // activity from outside an activity context needs NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("ActivityType", activityType.value())
        if (bundle != null) {
            intent.putExtra("Bundle", bundle)
        }
        return intent
    }

    fun getPendingIntent(
        requestCode: Int,
        activityType: ActivityType,
        bundle: Bundle?
    ): PendingIntent? {
        val pendingIntent =
            getIntent(activityType, bundle)
        pendingIntent.setPackage(BaseApp.getApplication().getPackageName())
        // UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // requestCode; from API 31 a mutability flag is required, so IMMUTABLE is added there.
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= 31) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        return PendingIntent.getActivity(
            BaseApp.getApplication(),
            requestCode,
            pendingIntent,
            flags
        )
    }
}
