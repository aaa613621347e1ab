package com.obvalia.talk.baseui.utils.notch

import android.content.Context

/**
 * Huawei's notch check: the system class HwNotchSizeUtil answers hasNotchInScreen. Without it
 * (another maker, or it fails) there is no notch.
 */
object HwNotchUtils {
    @JvmStatic
    fun hasNotch(context: Context): Boolean = try {
        val util = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        util.getMethod("hasNotchInScreen").invoke(util) as Boolean
    } catch (e: Exception) {
        false
    }
}
