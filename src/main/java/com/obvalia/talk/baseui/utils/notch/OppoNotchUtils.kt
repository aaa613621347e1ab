package com.obvalia.talk.baseui.utils.notch

import android.content.Context

/**
 * Oppo's notch check: the system declares the feature com.oppo.feature.screen.heteromorphism.
 */
object OppoNotchUtils {
    @JvmStatic
    fun hasNotch(context: Context): Boolean =
        context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
}
